/*
 * Logged-in check given by a script string; it implements ConfigLoggedInCheck and uses data-class
 * equality.
 */
package app.config

data class ConfigLoggedInCheckByScript(val script: String) : ConfigLoggedInCheck
