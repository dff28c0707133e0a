/*
 * A ConfigAction variant pairing a plugin id with a data string.
 */
package app.config

internal data class ConfigActionPlugin(
    val pluginId: String,
    val data: String,
) : ConfigAction()
