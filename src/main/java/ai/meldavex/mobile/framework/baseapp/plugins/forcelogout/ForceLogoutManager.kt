/*
 * Decides at each resume whether to force a logout, based on how long the app stayed in the
 * background. onStop saves the current time in preferences. onResume compares the elapsed time
 * with two thresholds, fires at most one listener, and then resets the saved time to the sentinel
 * 1. Listeners are nullable and can be set through properties or setter methods, so nothing fires
 * until one is assigned.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener

class ForceLogoutManager(globalPluginAccessPoint: GlobalPluginAccessPoint) : AndroidLifecycleListener {
    companion object {
        /**
         * 5 * 60 * 1000 = 300000 milliseconds.
         */
        private const val BACKGROUND_TIMEOUT : Long = 5 * 60 * 1000
    }

    private val preferences = ForceLogoutPreferences(globalPluginAccessPoint.getActivity())

    private var mTimeOutListener : TimeoutListener? = null
    private var mNoInteractionTimeoutListener : TimeoutListener? = null


    private fun getCurrentTime() : Long {
        return System.currentTimeMillis()
    }

    fun forceLogout() {
        if (mTimeOutListener != null) {
            mTimeOutListener!!.onTimeOut()
        }
    }

    fun forceLogoutIfNeeded() {
        // For example, a resume 280000 ms after onStop is under 300000 but over 270000, so only
        // the no-interaction listener fires.
        if (isTimeout()) {
            forceLogout()
        } else {
            //TODO : Not use the hard value.
            if (isTimeout(270000)) { // 4 minutes 30
                if (mNoInteractionTimeoutListener != null) {
                        mNoInteractionTimeoutListener!!.onTimeOut()
                }
            }
        }
        // Resetting afterwards means a second resume with no onStop in between finds the sentinel
        // and fires nothing.
        reset()
    }

    fun isTimeout(timeout : Long = BACKGROUND_TIMEOUT) : Boolean {
        val lastTime = preferences.lastTimeInBackground
        // 1 is the value that reset writes, meaning no background time is recorded.
        if (lastTime == 1L) {
            return false
        }
        return (getCurrentTime() - lastTime) > timeout
    }

    override fun onResume() {
        forceLogoutIfNeeded()
    }

    override fun onStop() {
        preferences.lastTimeInBackground = getCurrentTime()
    }

    fun reset() {
        preferences.lastTimeInBackground = 1L
    }

    /** The listeners as properties, as [ForceLogoutPlugin] assigns them. */
    var timeOutListener: TimeoutListener?
        get() = mTimeOutListener
        @JvmName("assignTimeOutListener") set(value) { mTimeOutListener = value }

    var noInteractionTimeoutListener: TimeoutListener?
        get() = mNoInteractionTimeoutListener
        @JvmName("assignNoInteractionTimeoutListener") set(value) { mNoInteractionTimeoutListener = value }

    fun setNoInteractionTimeoutListener(mNoInteractionTimeoutListener : TimeoutListener?) {
        this.mNoInteractionTimeoutListener = mNoInteractionTimeoutListener
    }

    fun setTimeOutListener(mTimeOutListener : TimeoutListener?) {
        this.mTimeOutListener = mTimeOutListener
    }

    fun timeUntilTimeOut() : Long {
        val lastTime = preferences.lastTimeInBackground
        // For example, a stop 60000 ms ago gives 300000 - 60000 = 240000 ms remaining.
        return BACKGROUND_TIMEOUT - (getCurrentTime() - lastTime)
    }
}
