/*
 * Passes user session calls to the login info repository: clearing credentials and reading the
 * user id, which may be null.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.UserSessionController
import app.login.session.LoginInfoRepository

internal class UserSessionControllerImpl(private val loginInfoRepo: LoginInfoRepository) : UserSessionController {

    override fun clearUserCredentials() {
        loginInfoRepo.clear()
    }

    override fun getUserId(): String? {
        return loginInfoRepo.getUserId()
    }
}
