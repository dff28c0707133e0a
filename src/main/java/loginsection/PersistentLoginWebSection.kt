/*
 * A web page section that loads the given URL with a fixed page config, an empty navbar and
 * external links opened in a modal web view. PersistentLoginSection runs the persistent login
 * behind it. Login listeners go into that section's list, unless login has already finished, in
 * which case the listener is called at once and not stored.
 */
package loginsection

import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener as LoginProcessListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.section.Section
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import app.config.ConfigExternalLinkPoliticsSet
import app.config.ConfigStyle
import app.login.session.LoginPreferences
import app.section.WebPageConfig
import app.section.WebPageSection
import app.config.ConfigWebContents.PresentationMode.MODAL_WEBVIEW
import app.navbar.ConfigNavbarManager
import androidx.appcompat.app.AppCompatActivity

class PersistentLoginWebSection(context: AppCompatActivity, hiddenMultipartLoginConfig: HiddenMultiStepLoginConfig,
                                url: String, persistentLoginScript: List<JsInjection>, styleConfig: ConfigStyle)
    : WebPageSection(context, -1,
    ConfigNavbarManager(context, null, "", -1), emptyList(), WebPageConfig(false, false, url,
        false, 0, false, emptyList(), ConfigExternalLinkPoliticsSet(MODAL_WEBVIEW, MODAL_WEBVIEW, emptyList()),
        configStyle = styleConfig), hiddenMultipartLoginConfig.targetLoggedInUrl), Section {

    /**
     * Property initializers run before the init block below, so any cookie verification interface
     * this section registers exists by the time it is queried there.
     */
    private val persistentLoginSection = PersistentLoginSection(persistentLoginScript)

    init {
        // This WebView was built before the login registered its cookie verification interface.
        cookiesVerificationInterface()?.let(webView::addJsInterface)
    }

    override fun removeLoginListener(listener: LoginSectionListener) {
        persistentLoginSection.listeners.remove(listener)
    }

    /**
     * Without this check, a listener added after an immediate finish would wait in the list and
     * never be called.
     */
    override fun addLoginListener(listener: LoginProcessListener) {
        if (persistentLoginSection.loginFinished)
            listener.onLoginProcessFinished()
        else
            persistentLoginSection.listeners.add(listener)
    }
}
