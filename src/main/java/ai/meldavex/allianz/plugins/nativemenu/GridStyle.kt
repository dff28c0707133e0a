/*
 * Holds the styling for a grid menu, decoded with kotlinx.serialization; @SerialName maps each
 * snake_case key in the payload to a camelCase property.
 */
package ai.meldavex.allianz.plugins.nativemenu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except logo lacks a default, so decoding fails when any of those keys is absent;
 * a missing logo decodes as null.
 */
@Serializable
data class GridStyle constructor(
    @SerialName("background_color") val backgroundColor: String,
    @SerialName("grid_color") val gridColor: String,
    @SerialName("grid_radius") val gridRadius: Long,
    @SerialName("grid_show_label") val gridShowLabel: Boolean,
    @SerialName("icon_default_color") val iconDefaultColor: String,
    @SerialName("icon_selected_color") val iconSelectedColor: String,
    @SerialName("label_font_color") val labelFontColor: String,
    @SerialName("label_font_name") val labelFontName: String,
    @SerialName("label_font_size") val labelFontSize: Double,
    @SerialName("label_selected_font_color") val labelSelectedFontColor: String,
    @SerialName("label_selected_font_name") val labelSelectedFontName: String,
    val logo: Logo? = null,
)
