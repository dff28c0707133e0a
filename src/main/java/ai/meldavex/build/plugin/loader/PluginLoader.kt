/*
 * Holds a loader image's file name and on-screen size, decoded from snake_case keys.
 */
package ai.meldavex.build.plugin.loader

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PluginLoader(
  @SerialName("image_filename")
  val imageFilename: String,
  @SerialName("size_on_screen")
  val sizeOnScreen: Long,
)
