/*
 * Decides at construction whether a hidden persistent login is needed. If the user is not logged
 * in or isTest() is false, login counts as finished. Otherwise it registers a
 * HiddenMultipartCookiesVerification and injects the login scripts. PersistentLoginWebSection
 * reads loginFinished and listeners, and so does the verification object.
 */
package loginsection

import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import app.injection.InjectionSource
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import util.CollectionUtils

class PersistentLoginSection(persistentLoginInjection: List<JsInjection>) : KoinComponent {
    internal var loginFinished = false
    private val config: LoginInfoRepository = get()
    internal val listeners = ArrayList<LoginSectionListener>()

    init {
        if (!config.isLoggedIn() || !config.isTest()) {
            loginFinished = true
            // No listener can have been added yet during construction;
            // PersistentLoginWebSection.addLoginListener checks loginFinished so that listeners
            // arriving later are called at once.
            CollectionUtils.forEachItem(listeners) {it.onLoginProcessFinished()}
        }
        else {
            // The session repository is fetched only in the logged-in test branch, where the
            // hidden login runs.
            val webEvents : SessionStateRepository = get()
            webEvents.setCookiesVerificationInterfaceInjectionIfNeeded(HiddenMultipartCookiesVerification(this, webEvents))
            injectJs(persistentLoginInjection)
        }
    }

    private fun injectJs(persistentLoginInjection: List<JsInjection>) {
        // launch js injection
        get<InjectionSource> { parametersOf(-1) }.data(persistentLoginInjection)
    }
}
