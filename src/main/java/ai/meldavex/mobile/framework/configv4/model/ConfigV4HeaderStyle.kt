/*
 * Holds header and navigation bar styling read from configuration JSON, with Gson's SerializedName
 * binding each snake_case key to a property. Colors stay as unparsed strings. Button margins are a
 * Float, while spacing, size and side margin are Ints.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4HeaderStyle(
        @SerializedName("background_color")
        val backgroundColor: String,

        @SerializedName("icon_default_tint_color")
        val iconDefaultTintColor: String,

        @SerializedName("icon_selected_tint_color")
        val iconSelectedTintColor: String,

        @SerializedName("nav_bar_button_margins")
        val navBarButtonMargins: Float,

        @SerializedName("nav_bar_button_spacing")
        val navBarButtonSpacing: Int,

        @SerializedName("nav_bar_button_size")
        val navBarButtonSize: Int,

        @SerializedName("nav_bar_side_margin")
        val navBarSideMargin: Int,

        @SerializedName("nav_bar_translucent")
        val navBarTranslucent: Boolean
)
