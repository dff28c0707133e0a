package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The title text style.
 *
 * @property fontName Font name of the text.
 * @property fontSize Font size of the text.
 * @property textColor Color of the text.
 */
@Serializable
data class TextStyle(
  @SerialName(value = "font_name")
  val fontName: String,
  @SerialName(value = "font_size")
  val fontSize: Long,
  @SerialName(value = "text_color")
  val textColor: String,
)
