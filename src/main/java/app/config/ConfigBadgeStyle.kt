/*
 * Holds the colour, font and size values used to draw a badge.
 */
package app.config

data class ConfigBadgeStyle(
    val backgroundColor: Int,
    val fontName: String,
    val fontColor: Int,
    val fontSize: Float
)
