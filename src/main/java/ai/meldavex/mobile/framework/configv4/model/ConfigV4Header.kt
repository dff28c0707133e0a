package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Left and right buttons are kept as separate ordered lists, next to the identifier, title and
 * style.
 */
internal data class ConfigV4Header(
    @field:b_2("identifier")
    val identifier: String,

    @field:b_2("title")
    val title: ConfigV4Title,

    @field:b_2("left_buttons")
    val leftButtons: List<ConfigV4Button>,

    @field:b_2("right_buttons")
    val rightButtons: List<ConfigV4Button>,

    @field:b_2("header_style")
    val headerStyle: ConfigV4HeaderStyle,

    )
