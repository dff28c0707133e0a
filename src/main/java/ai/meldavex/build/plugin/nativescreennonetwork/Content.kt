/*
 * Pairs a text with its TextStyle, both required when decoding.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Content(
    val text: String,
    @SerialName("text_style") val textStyle: TextStyle,
)
