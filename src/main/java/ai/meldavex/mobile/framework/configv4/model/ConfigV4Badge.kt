package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

data class ConfigV4Badge(
  @ConfigField("badge_style") val badgeStyle: ConfigV4BadgeStyle,
  @ConfigField("source_id") val sourceIdentifier: String,
  @ConfigField("show_0") val show0: Boolean,
)
