/*
 * Serializable close-button settings, with JSON keys icon_color and icon_size mapped to camel-case
 * properties.
 */
package ai.meldavex.allianz.plugins.nativemenu

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloseAction(
    val icon: String,
    @SerialName("icon_color")
    val iconColor: String,
    @SerialName("icon_size")
    val iconSize: Long
)
