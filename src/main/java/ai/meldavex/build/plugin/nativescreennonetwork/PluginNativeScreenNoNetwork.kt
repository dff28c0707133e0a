/*
 * Serializable configuration decoded from the plugin's JSON. Every field is required, and the two
 * buttons are read from snake_case keys.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PluginNativeScreenNoNetwork(
    val background: Background,
    val content: Content,
    val icon: Icon,
    @SerialName("refresh_button")
    val refreshButton: Button,
    @SerialName("settings_button")
    val settingsButton: Button,
    val template: Template,
    val title: Title
)
