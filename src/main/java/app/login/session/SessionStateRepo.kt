/*
 * Turns login states reported through setLoggedIn into listener events, chosen by the previous
 * state. True after false gives LoginSuccessful, and true from no state gives LoggedIn. False
 * after true gives LoggedOut, and false from no state gives ReLoginRequired or LoginRequired. A
 * repeat of the last applied state is dropped, so each transition fires once. Transitions to true,
 * and to false after true, also write a persisted flag through loginInfoRepository; that flag
 * later decides between the two required events.
 */
package app.login.session

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import java.util.ArrayList
import logging.ConfigLogger
import util.CollectionUtils.invokeOnEach

class SessionStateRepo(private val loginInfoRepository: LoginInfoRepository) : SessionStateRepository {
    /**
     * An in-memory flag, changed only by setWasLoggedInLastTime and reset. Both this flag and the
     * persisted one must be true for ReLoginRequired.
     */
    private var wasLoggedInLastTime = false

    private val listeners = ArrayList<LoginEventListener>()

    private var isLoggedIn: Boolean? = null
    private var lastLoginState: Boolean? = null
    private var pendingCount = 0

    /**
     * Read by IsLoggedInInjection to size its tolerance; for example, 15 gives 150 unrecognised
     * results.
     */
    private var sessionTimeout = 15
    override fun setSessionTimeout(timeout: Double) {
        this.sessionTimeout = 15
    }
    override fun getSessionTimeout(): Double {
        return sessionTimeout.toDouble()
    }

    override fun addListener(listener: LoginEventListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: LoginEventListener) {
        listeners.remove(listener)
    }

    override fun setLoggedIn(loggedIn: Boolean) {
        if (lastLoginState == loggedIn) {
            return
        }

        ConfigLogger.cmLog("SessionStateRepo - setting isLoggedIn to $loggedIn")
        if (isLoggedIn == loggedIn) {
            pendingCount++
        } else {
            isLoggedIn = loggedIn
            pendingCount = 1
        }
        // pendingCount is at least 1 here, so with a trigger of 0, every accepted change fires at
        // once.
        val triggerCount = 0

        if (pendingCount > triggerCount) {
            pendingCount = 0
            if (loggedIn) {
                val event = if (lastLoginState == false) {
                    ConfigLogger.cmLog("SessionStateRepository - onLoginSuccessful()")
                    NotifyLoginSuccessful
                } else {
                    ConfigLogger.cmLog("SessionStateRepository - onLoggedIn()")
                    NotifyLoggedIn
                }
                listeners.invokeOnEach(event)
                loginInfoRepository!!.setWasLoggedInLastTime(true)
            } else {
                if (!loggedIn) {
                    val event = if (lastLoginState == true) {
                        ConfigLogger.cmLog("SessionStateRepository - onLoggedOut")
                        loginInfoRepository!!.setWasLoggedInLastTime(false)
                        NotifyLoggedOut
                    } else {
                        if (loginInfoRepository!!.getWasLoggedInLastTime() && wasLoggedInLastTime) {
                            ConfigLogger.cmLog("SessionStateRepository - onReLoginRequired()")
                            NotifyReLoginRequired
                        } else {
                            ConfigLogger.cmLog("SessionStateRepository - onLoginRequired()")
                            NotifyLoginRequired
                        }
                    }
                    listeners.invokeOnEach(event)
                }
            }
            // Recorded after the events fire, so the next identical call returns at the first
            // check.
            lastLoginState = loggedIn
        }
    }

    override fun setWasLoggedInLastTime(wasLoggedIn: Boolean) {
        wasLoggedInLastTime = wasLoggedIn
    }
    /**
     * Leaves the login state untouched, so a later setLoggedIn still fires by the rules above.
     */
    override fun notifyLoginFailed() {
        listeners.invokeOnEach(OnLoginFailedNotifier)
        loginInfoRepository!!.setWasLoggedInLastTime(false)
    }

    override fun getWasLoggedInLastTime(): Boolean {
        return wasLoggedInLastTime
    }

    override fun clear() = reset()

    override fun reset() {
        isLoggedIn = null
        lastLoginState = null
        // Listeners are dropped too and must be added again after a reset.
        listeners.clear()
        pendingCount = 0
        wasLoggedInLastTime = false
        sessionTimeout = 15
    }

    object OnLoginFailedNotifier : (LoginEventListener) -> Unit {
        override fun invoke(listener: LoginEventListener) {
            listener.onLoginFailed()
        }
    }
}
