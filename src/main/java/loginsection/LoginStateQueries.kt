package loginsection

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import app.framework.core.JsInterfaceRegistry
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import org.koin.core.context.GlobalContext

/** The user was logged in when the app last ran (the persistent login may log them in again). */
internal fun LoginInfoRepository.isLoggedIn(): Boolean = getWasLoggedInLastTime()

/** Credentials are stored for the persistent login script to use. */
internal fun LoginInfoRepository.isTest(): Boolean = hasCredentials()

/** Persistent login is enabled for this configuration (set by the presenter from the login config). */
internal val SessionStateRepository.initialPageLoaded: Boolean
    get() = isActive()

/**
 * Registers the cookie verification interface with the JS interfaces every section's WebView gets,
 * replacing the one an earlier login section registered.
 */
internal fun SessionStateRepository.setCookiesVerificationInterfaceInjectionIfNeeded(verification: CookiesVerification) {
    // GlobalContext.get() throws if Koin has not been started. The registry's list is changed in
    // place.
    val interfaces = GlobalContext.get().get<JsInterfaceRegistry>().getAll()
    // Removing by name first keeps at most one interface per name, so a later section's
    // verification replaces an earlier one.
    interfaces.removeAll { it.name == verification.name }
    interfaces.add(verification)
}

/** The registered cookie verification interface, for a login section's own WebView built before it was registered. */
internal fun cookiesVerificationInterface(): JsInterfaceInjection? =
    GlobalContext.get().get<JsInterfaceRegistry>().getAll().lastOrNull { it.name == CookiesVerification.NAME }
