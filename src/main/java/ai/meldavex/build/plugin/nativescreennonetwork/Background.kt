/*
 * Describes a screen background as a required type plus optional image, overlay and color
 * settings, decoded from snake_case keys.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Background(
  @SerialName("background_type")
  val backgroundType: BackgroundType,
  @SerialName("background_image_filename")
  val backgroundImageFilename: String? = null,
  @SerialName("background_overlay_color")
  val backgroundOverlayColor: String? = null,
  @SerialName("background_overlay_opacity")
  val backgroundOverlayOpacity: Int? = null,
  @SerialName("background_color")
  val backgroundColor: String? = null,
)
