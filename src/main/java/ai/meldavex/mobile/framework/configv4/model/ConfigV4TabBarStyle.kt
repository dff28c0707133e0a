/*
 * Carries tab bar styling decoded by Gson, with each property bound to a snake_case JSON key so
 * the Kotlin names can stay camelCase. Colors and font names stay raw strings, left for the
 * consumer to parse.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * Icon tint, label color and label font each come as a default and a selected pair, while icon and
 * label sizes apply to both states.
 */
data class ConfigV4TabBarStyle(
    @field:SerializedName("background_color")
    val backgroundColor: String,
    @field:SerializedName("icon_default_tint_color")
    val iconDefaultTintColor: String,
    @field:SerializedName("icon_selected_tint_color")
    val iconSelectedTintColor: String,
    @field:SerializedName("icon_size")
    val iconSize: Double,
    @field:SerializedName("label_default_font_color")
    val labelDefaultFontColor: String,
    @field:SerializedName("label_default_font_name")
    val labelDefaultFontName: String,
    @field:SerializedName("label_font_size")
    val labelFontSize: Double,
    @field:SerializedName("label_selected_font_color")
    val labelSelectedFontColor: String,
    @field:SerializedName("label_selected_font_name")
    val labelSelectedFontName: String,
    @field:SerializedName("show_label_text")
    val showLabelText: Boolean,
    @field:SerializedName("translucent")
    val translucent: Boolean
)
