/*
 * A web page section that opens the config's logged-in target URL and hosts a multi-step login.
 * After the superclass has built the web view, it creates MultiStepLoginSection with itself as
 * host and attaches the cookie verification interface. Adding and removing login listeners goes to
 * that section's list.
 */
package loginsection

import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener as LoginProcessListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.section.Section
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import app.section.WebPageConfig
import app.section.WebPageSection
import androidx.appcompat.app.AppCompatActivity
import view.ViewController

class MultiStepLoginWebSection : WebPageSection, Section, MultiStepLoginSection.LoginSectionHost {
    private val loginSection : MultiStepLoginSection

    constructor(context: AppCompatActivity, viewController: ViewController,
                loginConfig: MultiStepLoginConfig,
                webPageConfig: WebPageConfig, persistentLoginInjection: List<JsInjection>)
            : super(context, -1,
        viewController, listOf(),webPageConfig, loginConfig.targetLoggedInUrl) {
        // This must run after the superclass constructor, because MultiStepLoginSection's init
        // casts this object back and uses its sectionController.
        loginSection = MultiStepLoginSection(this, loginConfig, persistentLoginInjection)
        // This WebView was built before the login registered its cookie verification interface.
        cookiesVerificationInterface()?.let(webView::addJsInterface)
    }

    override fun removeLoginListener(listener: LoginSectionListener) {
        loginSection.listeners.remove(listener)
    }

    /**
     * The listener is only stored, never called at once, so it is notified by a later onLogin even
     * if login has already finished.
     */
    override fun addLoginListener(listener: LoginProcessListener) {
        loginSection.listeners.add(listener)
    }
}
