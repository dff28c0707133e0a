package singleshot

import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.injections.ScriptSourceDelegate
import app.login.session.LoginInfoRepository
import strings.escapeForJsAlert

/**
 * A one-time script that fills the stored username and password into the page's login form and
 * submits it 100 ms later. The credentials are read when the script runs, not when it is built.
 */
fun LoginInfoRepository.createSingleShot(): JsInjectionSingleShot {
    val repository = this
    return JsInjectionSingleShot(object : ScriptSourceDelegate {
        // This is a getter, not a stored value: each read takes the current login and password.
        // The escaping keeps quotes in them from ending the JS literal.
        override val script: String
            get() = "window.FABuild.internal.fillUsernameInLoginForm('" + repository.getLogin().escapeForJsAlert() + "');\n" +
                "window.FABuild.internal.fillPasswordInLoginForm('" + repository.getPassword().escapeForJsAlert() + "');\n" +
                "setTimeout(window.FABuild.internal.submitLoginForm, 100);"
    })
}
