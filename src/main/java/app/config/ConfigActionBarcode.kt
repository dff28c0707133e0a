/*
 * A ConfigAction variant carrying only a URL pattern string.
 */
package app.config

internal data class ConfigActionBarcode(
    val urlPattern: String
) : ConfigAction()
