/*
 * Holds a basic-auth username and password; Config may omit it.
 */
package app.config

data class ConfigEnvironment(
    val basicAuthUsername: String,
    val basicAuthPassword: String,
)
