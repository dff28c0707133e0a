/*
 * A button with its position, defaulting to BOTTOM_RIGHT, and two colors.
 */
package app.config

data class ConfigFloatingButton(
    val button: ConfigButton,
    val position: FeatureType = FeatureType.BOTTOM_RIGHT,
    val defaultColor: Int,
    val selectedColor: Int
)
