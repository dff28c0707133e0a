/*
 * A header title, left and right button lists, and its style.
 */
package app.config

data class ConfigHeader(
    val title: ConfigTitle,
    val leftButtons: List<ConfigButton>,
    val rightButtons: List<ConfigButton>,
    val style: ConfigHeaderStyle
)
