/*
 * Pairs a button's style, read from key button_style, with its title text.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Button(
  @SerialName("button_style")
  val buttonStyle: ButtonStyle,
  val title: String,
)
