/*
 * Bridge named FALogout that lets page JavaScript trigger a logout: logout switches to section 0,
 * waits, then injects a script there that clicks the #btn-logout element.
 */
package ai.meldavex.mobile.framework.baseapp.js

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.ConfigLogger

class FALogout(private val activity: MainScreenActivity) : JsInterfaceInjection {

    /**
     * Polls every 200 ms until #btn-logout exists, clicks it once, then stops polling. The script
     * is built on first use and reused afterwards.
     */
    val logoutScript by lazy {
        JsInjectionSingleShot(
            "var logoutInterval = setInterval(() => { var btn = document.querySelector(\"#btn-logout\"); if(!!btn) { btn.click(); clearInterval(logoutInterval); } }, 200)",
        )
    }

    override val name: String
        get() = "FALogout"

    @JavascriptInterface
    @Keep
    fun logout() {
        ConfigLogger.log("DBG logout")
        // Bridge calls arrive off the main thread, so the work runs in the activity's lifecycle
        // scope, which is cancelled if the activity is destroyed.
        activity.lifecycleScope.launch {
            activity.sectionNavigationController.switchToSection(0)
            // Gives section 0 time to become active before its web controller receives the script.
            delay(500)
            activity.sectionControllers[0].runScript(logoutScript)
        }
    }
}
