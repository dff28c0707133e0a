package app.config

import app.action.ButtonAction

data class ConfigButtonState(
    public val id: String,
    public val icon: ConfigImage,
    public val badge: ConfigBadge?,
    public val action: ButtonAction,
    public val defaultColor: Int,
    public val pressedColor: Int
)
