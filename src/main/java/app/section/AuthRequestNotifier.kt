/*
 * Forwards a stored HTTP auth challenge and its credentials to one listener; the argument must be
 * a WebSectionListener, or the cast throws ClassCastException.
 */
package app.section

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.webkit.HttpAuthHandler

class AuthRequestNotifier(private val authHandler: HttpAuthHandler, private val username: String, private val password: String): (Any?)->Unit {
    override fun invoke(p1: Any?) {
        (p1 as WebSectionListener).onAuthRequest(authHandler, username, password)
    }
}
