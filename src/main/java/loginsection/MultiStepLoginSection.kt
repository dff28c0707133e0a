/*
 * Runs a login spread over several pages in the host's web view. On construction it registers a
 * cookie verification interface, listens for logged-in events and attaches a URL-hiding web
 * listener. It then either marks login finished or injects the persistent login scripts.
 * loginFinished and listeners are shared with MultiStepCookiesVerification, LoginWebListener and
 * the host, which adds and removes listeners.
 */
package loginsection

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import app.injection.InjectionSource
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

class MultiStepLoginSection(view: LoginSectionHost,
                      loginConfig: MultiStepLoginConfig,
                      persistentLoginInjection: List<JsInjection>
                      ) : KoinComponent {
    internal var loginFinished = false
    private val webEvents : SessionStateRepository = get()
    private val config: LoginInfoRepository = get()
    internal val listeners = ArrayList<LoginSectionListener>()
    init {
        webEvents.setCookiesVerificationInterfaceInjectionIfNeeded(MultiStepCookiesVerification(this, webEvents))
        // A login by hand on the login page (the logged-in check reports it) ends the login process too.
        webEvents.addListener(object : LoginEventListener() {
            override fun onLoggedIn() = onLogin()
            override fun onLoginSuccessful() = onLogin()
        })
        (view as MultiStepLoginWebSection).sectionController.addListener(LoginWebListener(this, loginConfig.urlToHidePatterns))
        // Scripts are injected only when the user is logged in, isTest() is true and the initial
        // page has loaded; if any is false, login counts as finished. No listener can have been
        // added yet during construction, so none is notified here.
        if (!config.isLoggedIn() || !config.isTest() || !webEvents.initialPageLoaded)
            loginFinished = true
        else
            injectJs(persistentLoginInjection)
    }


    /**
     * The flag is set before notifying, so listeners that read loginFinished see true.
     */
    private fun onLogin() {
        loginFinished = true
        listeners.notifyLoginFinished()
    }

    private fun injectJs(persistentLoginInjection: List<JsInjection>) {
        // launch js injection
        get<InjectionSource> { parametersOf(-1) }.data(persistentLoginInjection)
    }

    interface LoginSectionHost {

    }
}
