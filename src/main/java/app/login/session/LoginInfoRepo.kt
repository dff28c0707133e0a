/*
 * Holds credentials staged in memory and persists them encrypted, in one preferences file per
 * creds id. Each value is encrypted with a key built from a fixed name plus the current creds id,
 * and the getters read and decrypt the values back. The delegate must be set before any other
 * call: every method reads the creds id from it, and the lateinit field throws if it is unset.
 * hasCredentials also rewrites a login that is stored without the expected prefix.
 */
package app.login.session

import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate
import logging.ConfigLogger
import util.CollectionUtils

class LoginInfoRepo(private val loginPreferences: LoginPreferences, private val cipher: CollectionUtils) :
    LoginInfoRepository {
    private lateinit var credsIdDelegate: CredsIdDelegate

    // credentials waiting to be saved
    private var login: String? = null
    private var password: String? = null

    override fun setCredsIdDelegate(delegate: CredsIdDelegate) {
        this.credsIdDelegate = delegate
    }

    override fun hasCredentials(): Boolean {
        val login = loginPreferences.getLogin(credsIdDelegate.getCredsId())
        if (login != "" && !login.startsWith("_lcbosaq_")) { // stored in an older format: store the credentials again
            // The raw password is read before clear() wipes the file and the staged fields. Both
            // values are then staged again and saved encrypted.
            loginPreferences.getPreferences(credsIdDelegate.getCredsId())
                .getString("password", "")!!.also { password ->
                    clear()
                    this.login = login
                    this.password = password
                    save()
                }
        }
        // Both values are read back from storage and decrypted, so the result reflects the rewrite
        // just done.
        return getLogin().isNotEmpty() && getPassword().isNotEmpty()
    }

    override fun stageCredentials(login: String, password: String) {
        ConfigLogger.cmLog("Presaving credentials")
        // Empty values are ignored, leaving any previously staged value in place.
        if (login.isNotEmpty()) {
            ConfigLogger.cmLog("Saving login $login")
            this.login = login
        }
        if (password.isNotEmpty()) {
            ConfigLogger.cmLog("Saving password (no, we do not print it here)")
            this.password = password
        }
    }

    override fun save() {
        ConfigLogger.cmLog("Saving credentials")

        // A null staged value is skipped, so its stored entry stays as it was.
        val enc_login = login?.let { cipher.encrypt(it, "credentials_key_login" + credsIdDelegate.getCredsId()) }
        val enc_pass = password?.let { cipher.encrypt(it, "credentials_key_pass" + credsIdDelegate.getCredsId()) }

        val preferencesEditor = loginPreferences.getPreferences(credsIdDelegate.getCredsId()).edit()
        enc_login?.let { preferencesEditor.putString("login", it) }
        enc_pass?.let { preferencesEditor.putString("password", it) }
        // commit writes before returning, unlike the apply calls elsewhere in this class.
        preferencesEditor.commit()
    }

    override fun getLogin(): String {
        var login = loginPreferences.getLogin(credsIdDelegate.getCredsId())
        login = cipher.decrypt(login, "credentials_key_login" + credsIdDelegate.getCredsId())
        return login
    }

    override fun getPassword(): String {
        var password = loginPreferences.getPreferences(credsIdDelegate.getCredsId()).getString("password", "")!!
        password = cipher.decrypt(password, "credentials_key_pass" + credsIdDelegate.getCredsId())
        return password
    }

    override fun clear() {
        login = null
        password = null

        // This also drops the wasLoggedInLastTime flag, which lives in the same file.
        loginPreferences.getPreferences(credsIdDelegate.getCredsId()).edit().clear().apply()
    }

    override fun setWasLoggedInLastTime(wasLoggedIn: Boolean) {
        ConfigLogger.cmLog("LoginInfoRepo - wasLoggedInLastTime submitted, is now $wasLoggedIn")
        loginPreferences.getPreferences(credsIdDelegate.getCredsId()).edit()
            .putBoolean("wasLoggedInLastTime", wasLoggedIn).apply()
    }
    override fun getWasLoggedInLastTime(): Boolean {
        // Defaults to false when nothing is stored for this creds id.
        val wasLoggedIn = loginPreferences.getPreferences(credsIdDelegate.getCredsId()).getBoolean("wasLoggedInLastTime", false)

        ConfigLogger.cmLog("LoginInfoRepo - wasLoggedInLastTime requested, is $wasLoggedIn")
        return wasLoggedIn
    }
}
