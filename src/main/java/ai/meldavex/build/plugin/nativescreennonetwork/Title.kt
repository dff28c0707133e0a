package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A title text together with its style.
 *
 * @property text The content of the title.
 * @property textStyle The text style of the title.
 */
@Serializable
data class Title(
  val text: String,
  @SerialName(value = "text_style")
  val textStyle: TextStyle,
)
