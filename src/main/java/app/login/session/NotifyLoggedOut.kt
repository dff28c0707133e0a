/*
 * Calls onLoggedOut on a listener; SessionStateRepo applies it through invokeOnEach.
 */
package app.login.session

import ai.meldavex.mobile.framework.data.login.LoginEventListener

object NotifyLoggedOut: (LoginEventListener) -> Unit {
    override fun invoke(listener: LoginEventListener) {
        listener.onLoggedOut()
    }
}
