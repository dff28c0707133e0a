/*
 * The class wraps a private SharedPreferences file that holds the login and password keys.
 * fromConfigName maps a config file name to its own file, so each config keeps separate
 * credentials.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials

import android.annotation.SuppressLint
import android.content.Context

class LoginInfoPreferences(
    context: Context,
    preferencesFileName: String = "login_info"
) {

    private val sp = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)

    @SuppressLint("ApplySharedPref")
    fun clearCredentials() {
        sp.edit().apply {
            remove(LOGIN)
            remove(PASSWORD)
            // commit() writes synchronously, and apply() then queues the same editor's changes
            // again.
            commit()
            apply()
        }
    }

    companion object {

        private const val LOGIN = "login"
        private const val PASSWORD = "password"

        fun fromConfigName(context: Context, configName: String): LoginInfoPreferences {
            // Every "config" is removed, then a trailing ".json" is removed. "config.json" becomes
            // "", giving "login_info". "config_test.json" becomes "_test", giving
            // "login_info_test".
            val configNameSuffix = configName
                .replace("config", "")
                .removeSuffix(".json")
            val preferencesFileName = "login_info$configNameSuffix"
            return LoginInfoPreferences(context, preferencesFileName)
        }

    }

}
