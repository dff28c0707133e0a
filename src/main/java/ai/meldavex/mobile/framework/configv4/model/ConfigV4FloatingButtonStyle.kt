package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * iconColorPressed reads the icon_selected_tint_color key, and every colour stays a raw string
 * here.
 */
internal data class ConfigV4FloatingButtonStyle(
    @field:b_2("button_default_tint_color")
    val buttonColorDefault: String,

    @field:b_2("button_selected_tint_color")
    val buttonColorSelected: String,

    @field:b_2("icon_default_tint_color")
    val iconColorDefault: String,

    @field:b_2("icon_selected_tint_color")
    val iconColorPressed: String,
)
