package ai.meldavex.mobile.framework.configv4.model

import t7.JsonKey

/**
 * Every field is non-null with no default, so a config object missing any of these JSON keys
 * cannot be built. Colors and font names stay raw strings here and are only parsed where the style
 * is applied.
 */
data class ConfigV4TabBarStyle(
    @field:JsonKey("background_color")
    val backgroundColor: String,
    @field:JsonKey("icon_default_tint_color")
    val iconDefaultTintColor: String,
    @field:JsonKey("icon_selected_tint_color")
    val iconSelectedTintColor: String,
    @field:JsonKey("icon_size")
    val iconSize: Double,
    @field:JsonKey("label_default_font_color")
    val labelDefaultFontColor: String,
    @field:JsonKey("label_default_font_name")
    val labelDefaultFontName: String,
    @field:JsonKey("label_font_size")
    val labelFontSize: Double,
    @field:JsonKey("label_selected_font_color")
    val labelSelectedFontColor: String,
    @field:JsonKey("label_selected_font_name")
    val labelSelectedFontName: String,
    @field:JsonKey("show_label_text")
    val showLabelText: Boolean,
    @field:JsonKey("translucent")
    val translucent: Boolean
)
