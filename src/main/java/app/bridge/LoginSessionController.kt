/*
 * Adapts the login info repository to the session controller interface and turns a null user id
 * into an empty string.
 */
package app.bridge

import ai.meldavex.mobile.framework.exported.controllers.UserSessionController
import app.login.session.LoginInfoRepository

class LoginSessionController(
    val loginInfoRepo: LoginInfoRepository
) : UserSessionController {

    override fun clearUserCredentials() {
        loginInfoRepo.clear()
    }

    override fun getUserId(): String = loginInfoRepo.getUserId().orEmpty()
}
