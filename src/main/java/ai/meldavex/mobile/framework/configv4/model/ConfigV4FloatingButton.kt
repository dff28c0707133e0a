package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Groups a button with its style and position, all declared non-null.
 */
internal data class ConfigV4FloatingButton(

    @field:b_2("button")
    val button: ConfigV4Button,

    @field:b_2("floating_button_style")
    val floatingButtonStyle: ConfigV4FloatingButtonStyle,

    @field:b_2("position")
    val position: ConfigV4FloatingButtonPosition,
)
