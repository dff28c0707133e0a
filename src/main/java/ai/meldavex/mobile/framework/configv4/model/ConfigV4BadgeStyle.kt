/*
 * Holds badge colour, font and size values for Gson; colours and the font name stay plain strings
 * here.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4BadgeStyle(
  @SerializedName("badge_color") val badgeColor: String,
  @SerializedName("badge_font_color") val badgeFontColor: String,
  @SerializedName("badge_font_name") val badgeFontName: String,
  @SerializedName("badge_font_size") val badgeFontSize: Int,
  @SerializedName("badge_text_top_offset") val badgeTextTopOffset: Double? = null,
)
