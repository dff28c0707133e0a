/*
 * Combines a floating button's content, its tint-color style and its position into one
 * Gson-deserialized object, with each part held by a nested type.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4FloatingButton(

    @field:SerializedName("button")
    val button: ConfigV4Button,

    @field:SerializedName("floating_button_style")
    val floatingButtonStyle: ConfigV4FloatingButtonStyle,

    @field:SerializedName("position")
    val position: ConfigV4FloatingButtonPosition,
)
