/*
 * A login variant with pre-login data and a logged-in check that is required, not nullable.
 */
package app.config

internal data class ConfigLoginPersistent(
    override val loginData: ConfigLoginInfo,
    override val preLoginData: PreLoginData,
    override val loggedInStateCheck: ConfigLoggedInCheckByScript,
) : ConfigLogin(), PreLoginDataHolder
