/*
 * A ConfigImage identified only by a name string.
 */
package app.config

internal data class LocalConfigImage(
    val name: String
) : ConfigImage
