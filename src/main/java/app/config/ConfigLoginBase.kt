/*
 * The simplest ConfigLogin variant; its logged-in check may be null.
 */
package app.config

internal data class ConfigLoginBase(
    override val loginData: ConfigLoginInfo,
    override val loggedInStateCheck: ConfigLoggedInCheckByScript?,
) : ConfigLogin()
