/*
 * Two values are kept in the "optionally_save_credentials" file: the hash of the last user id, and
 * whether credentials may be saved.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials

import ai.meldavex.mobile.framework.baseapp.util.put

import android.content.Context

class OptionallySaveCredentialsPreferences(context: Context) {

    private val sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)

    var lastLogin: String?
        set(value) {
            // A null value is ignored, so this setter never removes the stored hash.
            value?.let { sp.put(LAST_LOGIN, it) }
        }
        get() = sp.getString(LAST_LOGIN, null)

    var shouldSaveCredentials: Boolean
        set(value) {
            sp.put(SHOULD_SAVE_CREDENTIALS, value)
        }
        get() = sp.getBoolean(SHOULD_SAVE_CREDENTIALS, false)

    companion object {
        private const val SP_KEY = "optionally_save_credentials"
        private const val LAST_LOGIN = "last_login"
        private const val SHOULD_SAVE_CREDENTIALS = "should_save_credentials"
    }

}
