/*
 * Calls onReLoginRequired on a listener; SessionStateRepo applies it through invokeOnEach.
 */
package app.login.session

import ai.meldavex.mobile.framework.data.login.LoginEventListener

object NotifyReLoginRequired: (LoginEventListener) -> Unit {
    override fun invoke(listener: LoginEventListener) {
        listener.onReLoginRequired()
    }
}
