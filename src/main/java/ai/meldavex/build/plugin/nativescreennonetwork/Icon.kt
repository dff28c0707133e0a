/*
 * Names an icon file with its background and tint colors; decoding needs all three
 * snake_case-mapped keys present.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Icon(
    val filename: String,
    @SerialName("icon_background_color") val iconBackgroundColor: String,
    @SerialName("icon_tint_color") val iconTintColor: String,
)
