package app.login.session

import ai.meldavex.mobile.framework.data.login.LoginEventListener

/**
 * Turns logged-in/out reports into [LoginEventListener] events. Its members stand under two names:
 * the presenter's and the implementation's (`SessionStateRepo`). reset calls clear; in each other
 * pair the members call each other, so an implementation overrides one member of every pair.
 */
interface SessionStateRepository {
    fun addListener(listener: LoginEventListener)
    fun removeListener(listener: LoginEventListener)
    fun setLoggedIn(loggedIn: Boolean)

    fun clear()
    /**
     * reset only delegates, so overriding clear is enough.
     */
    fun reset(): Unit = clear()
    /**
     * The pairs below call each other. An implementation that overrides neither member of a pair
     * recurses until the stack overflows when either is called.
     */
    fun setPersistent(persistent: Boolean): Unit = setWasLoggedInLastTime(persistent)
    fun setWasLoggedInLastTime(wasLoggedIn: Boolean): Unit = setPersistent(wasLoggedIn)
    fun setRefreshInterval(interval: Double): Unit = setSessionTimeout(interval)
    fun setSessionTimeout(timeout: Double): Unit = setRefreshInterval(timeout)
    fun getRefreshInterval(): Double = getSessionTimeout()
    fun getSessionTimeout(): Double = getRefreshInterval()
    /**
     * isActive means only that the user was logged in last time.
     */
    fun isActive(): Boolean = getWasLoggedInLastTime()
    fun getWasLoggedInLastTime(): Boolean = isActive()
    fun onLoggedInCheckError(): Unit = notifyLoginFailed()
    fun notifyLoginFailed(): Unit = onLoggedInCheckError()
}
