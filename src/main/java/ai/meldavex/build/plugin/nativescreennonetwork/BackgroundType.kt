/*
 * Names the two background kinds, serialized under snake_case strings instead of constant names.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BackgroundType {
  @SerialName("background_color")
  Color,

  @SerialName("background_image")
  Image,
}
