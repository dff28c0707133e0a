/*
 * Customizes the framework's main screen by extending the parent's CSS, script and
 * JavaScript-bridge lists. It also records in private shared preferences when the page reports
 * that cookies were accepted.
 */
package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.baseapp.js.CookiesAcceptedListener
import ai.meldavex.mobile.framework.baseapp.js.FALogout
import ai.meldavex.mobile.framework.baseapp.plugins.loginheader.LoginHeaderPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.loginscript.LoginScriptPlugin
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import androidx.core.content.edit

class MainActivity : MainScreenActivity() {
    /**
     * Reached through the CookiesAcceptedListener bridge; it stores true under a key named by a
     * resource, so repeated calls rewrite the same flag.
     */
    private fun cookiesAccepted() {
        getSharedPreferences(
            getString(R.string.accept_cookies_plugin_shared_preferences),
            MODE_PRIVATE,
        ).apply {
            edit {
                putBoolean(getString(R.string.accept_cookies_plugin_were_cookies_accepted_key), true)
            }
        }
    }

    override fun getCssFileNames(): List<String> {
        return super.getCssFileNames() + "styles.css"
    }

    /**
     * Appends after the parent's scripts in this order: login script, forced-logout script,
     * urgence-button script, login-header script.
     */
    override fun getJsFileNames(): List<String> {
        return super.getJsFileNames() + LoginScriptPlugin.FILENAME_SCRIPT + "force_logout_script.js" + "add_urgence_button_script.js" + LoginHeaderPlugin.FILENAME_SCRIPT
    }

    override fun getJsInterfaces(): List<JsInterfaceInjection> {
        // FALogout receives this activity so it can switch sections and run scripts there, and the
        // cookie listener receives a reference to cookiesAccepted.
        return super.getJsInterfaces() + FALogout(this) + CookiesAcceptedListener(::cookiesAccepted)
    }
}
