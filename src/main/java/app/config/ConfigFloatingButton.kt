package app.config

/**
 * The position defaults to BottomRight when it is not given.
 */
internal data class ConfigFloatingButton(
    val button: ConfigButton,
    val position: FeatureType = FeatureType.BottomRight,
    val defaultColor: Int,
    val selectedColor: Int
)
