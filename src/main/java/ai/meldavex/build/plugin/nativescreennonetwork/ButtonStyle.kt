/*
 * Describes a button's look, mapped from snake_case JSON keys by kotlinx.serialization.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless label_color, label_font_name and label_font_size are present; the other
 * fields become null when their keys are absent.
 */
@Serializable
data class ButtonStyle(
    @SerialName("background_color") val backgroundColor: String? = null,
    @SerialName("border_color") val borderColor: String? = null,
    @SerialName("border_width") val borderWidth: Long? = null,
    @SerialName("label_color") val labelColor: String,
    @SerialName("label_font_name") val labelFontName: String,
    @SerialName("label_font_size") val labelFontSize: Double,
    @SerialName("label_underline") val labelUnderline: Boolean? = null,
    val radius: Long? = null,
)
