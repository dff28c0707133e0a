package loginsection

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.login.session.SessionStateRepository

/**
 * JS interface through which the login page's script reports whether the session cookies show a
 * logged-in user once the background (persistent) login has run. Reports are handled on the main
 * thread.
 */
abstract class CookiesVerification : JsInterfaceInjection {
    /**
     * The interface name comes from NAME, so registry lookups by that name find this interface.
     */
    override val name: String = NAME

    /**
     * The WebView calls this on its own background thread, not the main thread.
     */
    @JavascriptInterface
    fun onCookiesVerified(loggedIn: Boolean) {
        // The call is posted to the main looper so onVerified may touch views and listeners. It
        // runs after this call has returned.
        Handler(Looper.getMainLooper()).post { onVerified(loggedIn) }
    }

    abstract fun onVerified(loggedIn: Boolean)

    companion object {
        /** The window object the login scripts call: `window.bryj_cookies_verification.onCookiesVerified(true)`. */
        const val NAME = "bryj_cookies_verification"
    }
}

/** Tells every listener (a copy: a listener may remove itself) that the login process has finished. */
internal fun List<LoginSectionListener>.notifyLoginFinished() {
    toList().forEach { it.onLoginProcessFinished() }
}

/**
 * Forced pre-login: a verified session ends the login process; otherwise the login section is shown
 * so the user logs in by hand. The session state hears the result either way.
 */
class MultiStepCookiesVerification(
    private val section: MultiStepLoginSection,
    private val webEvents: SessionStateRepository
) : CookiesVerification() {
    override fun onVerified(loggedIn: Boolean) {
        // This is set before the listeners run, so a listener reading loginFinished already sees
        // true.
        section.loginFinished = true
        // The session state hears the result before any listener, whether or not the user is
        // logged in.
        webEvents.setLoggedIn(loggedIn)
        if (loggedIn)
            // When not logged in, each listener's showMe runs on a copy of the list.
            section.listeners.notifyLoginFinished()
        else
            section.listeners.toList().forEach { it.showMe() }
    }
}

/**
 * Persistent (hidden) login: a verified session ends the background login and the content follows;
 * a failed login is reported to the session state and the login section is shown to log in again.
 */
class HiddenMultipartCookiesVerification(
    private val section: PersistentLoginSection,
    private val webEvents: SessionStateRepository
) : CookiesVerification() {
    override fun onVerified(loggedIn: Boolean) {
        // This is set before the listeners run, so a listener reading loginFinished already sees
        // true.
        section.loginFinished = true
        // The session state hears the result before any listener, whether or not the user is
        // logged in.
        webEvents.setLoggedIn(loggedIn)
        if (loggedIn)
            // When not logged in, each listener's showMe runs on a copy of the list.
            section.listeners.notifyLoginFinished()
        else
            section.listeners.toList().forEach { it.showMe() }
    }
}
