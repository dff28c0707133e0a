package app.config

/**
 * Header title position, left and right buttons, and style.
 */
internal data class ConfigHeader(
    val title: TitlePosition,
    val leftButtons: ArrayList<ConfigButton>,
    val rightButtons: ArrayList<ConfigButton>,
    val style: ConfigHeaderStyle
)
