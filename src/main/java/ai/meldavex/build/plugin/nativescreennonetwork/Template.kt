package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The template for the native screen no network configuration.
 *
 */
@Serializable
enum class Template {
  @SerialName(value = "FULL_BACKGROUND_FLOATING_ITEM")
  FullBackgroundFloatingItem,

  /**
   * Serialized value differs from the constant name; keep it matching the configuration.
   */
  @SerialName(value = "SPLITTED_BACKGROUND_FLOATING_ITEM")
  SplitBackgroundFloatingItem,
}
