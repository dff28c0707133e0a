package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Colors and font name stay raw strings; only the text top offset is optional, defaulting to null.
 */
data class ConfigV4BadgeStyle(
  @ConfigField("badge_color") val badgeColor: String,
  @ConfigField("badge_font_color") val badgeFontColor: String,
  @ConfigField("badge_font_name") val badgeFontName: String,
  @ConfigField("badge_font_size") val badgeFontSize: Int,
  @ConfigField("badge_text_top_offset") val badgeTextTopOffset: Double? = null,
)
