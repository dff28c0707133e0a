/*
 * A login variant adding pre-login data, URL patterns to hide, a required logged-in check and a
 * persistent-login flag.
 */
package app.config

internal data class ConfigLoginForcePreLogin(
    override val loginData: ConfigLoginInfo,
    override val preLoginData: PreLoginData,
    val urlToHidePatterns: List<Regex>,
    override val loggedInStateCheck: ConfigLoggedInCheckByScript,
    val isPersistentLoginEnabled: Boolean,
) : ConfigLogin(), PreLoginDataHolder
