package ai.meldavex.mobile.framework.exported.controllers

import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate
import app.login.session.LoginInfoRepository

/**
 * A controller that passes the credentials id delegate on to the login repository.
 */
public class LoginInfoController {
   //region snip sub:controllersSetup_loginInfoSection
   private val loginRepo: LoginInfoRepository

   public constructor(loginRepo: LoginInfoRepository) {
      // Registers itself as the shared instance; get() throws until a controller has been
      // constructed.
      instance = this
      this.loginRepo = loginRepo
   }
   //endregion

   //region snip sub:loginInfoSession
   public fun setCredentialsIdDelegate(delegate: CredsIdDelegate) {
      // The delegate is handed straight to the repository; this controller keeps no reference to
      // it.
      loginRepo.saveCredentialsIdDelegate(delegate)
   }
   //endregion

   //region snip
   companion object {
      private lateinit var instance: LoginInfoController
      fun get(): LoginInfoController = instance
   }
   //endregion
}
