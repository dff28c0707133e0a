/*
 * Holds list styling (colors, font names and sizes, icon size, an optional close action, chevron
 * file and logo) decoded with kotlinx.serialization, which maps each snake_case key to a property.
 */
package ai.meldavex.allianz.plugins.nativemenu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only closeAction, listChevronFilename and logo have defaults, so they become null when their
 * keys are absent, while input missing any other key fails to decode; logo has no SerialName and
 * is read from the key logo.
 */
@Serializable
data class ListStyle(
    @SerialName("background_color") val backgroundColor: String,
    @SerialName("close_action") val closeAction: CloseAction?=null,
    @SerialName("icon_color") val iconColor: String,
    @SerialName("icon_selected_icon_color") val iconSelectedIconColor: String,
    @SerialName("icon_size") val iconSize: Int,
    @SerialName("label_font_color") val labelFontColor: String,
    @SerialName("label_font_name") val labelFontName: String,
    @SerialName("label_font_size") val labelFontSize: Float,
    @SerialName("label_selected_font_color") val labelSelectedFontColor: String,
    @SerialName("label_selected_font_name") val labelSelectedFontName: String,
    @SerialName("list_chevron_filename") val listChevronFilename: String?=null,
    @SerialName("list_entry_background_color") val listEntryBackgroundColor: String,
    @SerialName("list_entry_selected_background_color") val listEntrySelectedBackgroundColor: String,
    val logo: Logo? = null
)
