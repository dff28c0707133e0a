/*
 * Describes one header: an identifier string, a title, separate left and right button lists and a
 * header style, all filled by Gson from snake_case keys.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4Header(
    @field:SerializedName("identifier")
    val identifier: String,

    @field:SerializedName("title")
    val title: ConfigV4Title,

    @field:SerializedName("left_buttons")
    val leftButtons: List<ConfigV4Button>,

    @field:SerializedName("right_buttons")
    val rightButtons: List<ConfigV4Button>,

    @field:SerializedName("header_style")
    val headerStyle: ConfigV4HeaderStyle,

    )
