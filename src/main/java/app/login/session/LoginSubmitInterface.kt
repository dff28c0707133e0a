package app.login.session

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface

/**
 * `window.bryj_build_login`: the login form's submit listener (`addLoginSubmitListener` in
 * interface.js) reports the typed credentials; they are staged until the login succeeds.
 */
class LoginSubmitInterface(private val loginInfoRepository: LoginInfoRepository) : JsInterfaceInjection {
    /**
     * This must match the object name interface.js calls; renaming it cuts off the submit
     * listener.
     */
    override val name: String get() = "bryj_build_login"

    /**
     * The WebView exposes only annotated methods to the page. It calls them on its own background
     * thread, not the main thread.
     */
    @JavascriptInterface
    fun onLoginSubmit(login: String, password: String) = loginInfoRepository.stageCredentials(login, password)
}
