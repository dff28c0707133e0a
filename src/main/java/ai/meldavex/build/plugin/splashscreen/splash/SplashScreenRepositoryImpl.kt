/*
 * Keeps three splash-screen flags (showing, should be hidden, can be hidden) and notifies a
 * registered listener when the screen should appear or disappear. Every setter funnels through the
 * nullable updateState overload into the non-null one; both are synchronized. The non-null
 * overload compares old and new flags, logs them, stores the new ones and then fires at most one
 * listener callback. Hiding needs both flags to allow it, while showing needs only shouldBeHidden
 * to turn false while nothing is showing.
 */
package ai.meldavex.build.plugin.splashscreen.splash

import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener
import logging.ConfigLogger

class SplashScreenRepositoryImpl : AbstractSplashScreenRepository, SplashScreenRepository {

    private var mUserListener: SplashscreenListener? = null

    private var mCanBeHidden: Boolean
    private var mIsShowing: Boolean
    private var mShouldBeHidden: Boolean

    /**
     * Starts not showing with both flags true, so only a later onSplashScreenToBeShown can trigger
     * a show.
     */
    constructor() {
        mIsShowing = false
        mShouldBeHidden = true
        mCanBeHidden = true
    }

    constructor(
        mIsShowing: Boolean,
        mShouldBeHidden: Boolean,
        mCanBeHidden: Boolean
    ) {
        this.mIsShowing = mIsShowing
        this.mShouldBeHidden = mShouldBeHidden
        this.mCanBeHidden = mCanBeHidden
    }

    /**
     * States are labeled x0..x4 in the order the caller passes them, and callback decisions
     * y0..y1, each separated by a tab.
     */
    private fun logState(states: List<*>, callbacks: List<*>, from: String) {
        var message = "SplashScreenRepositoryImpl"
        states.forEachIndexed { i, value ->
            message += " \tx$i=$value"
        }
        callbacks.forEachIndexed { i, value ->
            message += " \ty$i=$value"
        }
        message += " \tfrom=$from"
        ConfigLogger.error(message)
    }

    override fun canBeHidden(): Boolean {
        return mCanBeHidden
    }

    override fun isShowing(): Boolean {
        return mIsShowing
    }

    override fun onSplashScreenToBeHidden() {
        updateState(shouldBeHidden = true, from = "onSplashScreenToBeHidden")
    }

    override fun onSplashScreenToBeShown() {
        updateState(shouldBeHidden = false, from = "onSplashScreenToBeShown")
    }

    override fun setCanBeHidden(canBeHidden: Boolean) {
        updateState(canBeHidden = canBeHidden, from = "setCanBeHidden")
    }

    override fun setUserListener(listener: SplashscreenListener) {
        mUserListener = listener
    }

    override fun shouldBeHidden(): Boolean {
        return mShouldBeHidden
    }

    /**
     * Null arguments keep the current flag and a null source becomes an empty string, so
     * setCanBeHidden(false) leaves shouldBeHidden untouched.
     */
    @Synchronized
    override fun updateState(shouldBeHidden: Boolean?, canBeHidden: Boolean?, from: String?) {
        updateState(
            mShouldBeHidden = shouldBeHidden ?: mShouldBeHidden,
            mCanBeHidden = canBeHidden ?: mCanBeHidden,
            from = from ?: ""
        )
    }

    @Synchronized
    override fun updateState(
        mShouldBeHidden: Boolean,
        mCanBeHidden: Boolean,
        from: String,
    ) {
        // The parameters shadow the fields, so unqualified names are the new values and
        // this-qualified names the old ones. Hide fires only while showing, when hiding was
        // blocked and both new flags now allow it. For example, going from (true, false) to (true,
        // true) hides.
        val callHideCallback =
            mIsShowing && (!this.mShouldBeHidden || !this.mCanBeHidden) && mShouldBeHidden && mCanBeHidden

        // Show fires only when not showing and shouldBeHidden flips from true to false, whatever
        // canBeHidden is. Because hide requires showing and show requires not showing, the two
        // never fire together.
        val callShowCallback =
            !callHideCallback and (!mIsShowing and this.mShouldBeHidden and !mShouldBeHidden)

        logState(listOf(mIsShowing, this.mShouldBeHidden, this.mCanBeHidden, mShouldBeHidden, mCanBeHidden), listOf(callShowCallback, callHideCallback), from=from)

        // assign before invoking callbacks
        this.mShouldBeHidden = mShouldBeHidden
        this.mCanBeHidden = mCanBeHidden

        // mIsShowing changes only here, before the listener runs. The listener runs while the lock
        // is held, and since the monitor is reentrant, a same-thread call back into this object
        // sees the new state.
        when {
            callShowCallback -> {
                mIsShowing = true
                mUserListener?.onSplashScreenToBeShown()
            }
            callHideCallback -> {
                mIsShowing = false
                mUserListener?.onSplashScreenToBeHidden()
            }
            else -> {
                // do nothing
            }
        }
    }
}
