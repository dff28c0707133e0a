/*
 * Describes one button state: its id, icon, optional badge, action, and default and pressed
 * colours.
 */
package app.config

data class ConfigButtonState(
    public val id: String,
    public val icon: ConfigImage,
    public val badge: ConfigBadge?,
    public val action: ConfigAction,
    public val defaultColor: Int,
    public val pressedColor: Int
)
