package app.login.session

import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate

/**
 * The user's stored credentials, per creds id (implemented by `LoginInfoRepo`), with the names its
 * callers use.
 */
interface LoginInfoRepository {
    fun setCredsIdDelegate(delegate: CredsIdDelegate)
    fun hasCredentials(): Boolean
    fun stageCredentials(login: String, password: String)
    fun save()
    fun getLogin(): String
    fun getPassword(): String
    fun clear()
    fun setWasLoggedInLastTime(wasLoggedIn: Boolean)
    fun getWasLoggedInLastTime(): Boolean

    /**
     * Two more names for setCredsIdDelegate.
     */
    fun setCredentialsProvider(delegate: CredsIdDelegate) = setCredsIdDelegate(delegate)
    fun saveCredentialsIdDelegate(delegate: CredsIdDelegate) = setCredsIdDelegate(delegate)
    /** A background relogin needs stored credentials. */
    fun canRelogin(): Boolean = hasCredentials()
    /** A login succeeded: the credentials staged from the login form are saved. */
    fun markLoggedIn() {
        // The save comes first, so the logged-in flag is set only after the staged credentials are
        // saved. If save throws, the flag stays unset.
        save()
        setWasLoggedInLastTime(true)
    }
    /**
     * An empty login counts as no user and gives null.
     */
    fun getUserId(): String? = getLogin().ifEmpty { null }
}
