/*
 * Holds four tint colors as raw JSON strings, a default and a selected value for the floating
 * button and for its icon.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * The iconColorPressed property reads the icon_selected_tint_color key.
 */
internal data class ConfigV4FloatingButtonStyle(
    @field:SerializedName("button_default_tint_color")
    val buttonColorDefault: String,

    @field:SerializedName("button_selected_tint_color")
    val buttonColorSelected: String,

    @field:SerializedName("icon_default_tint_color")
    val iconColorDefault: String,

    @field:SerializedName("icon_selected_tint_color")
    val iconColorPressed: String,
)
