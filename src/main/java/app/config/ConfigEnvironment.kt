package app.config

/**
 * Basic-auth credentials; both the user name and the password are required.
 */
internal data class ConfigEnvironment(
    val basicAuthUsername: String,
    val basicAuthPassword: String,
)
