package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Badge may be absent (null); action, icon file name and identifier are required per state.
 */
data class ConfigV4ButtonState(
  @ConfigField("action") val action: ConfigV4Action,
  @ConfigField("badge") val badge: ConfigV4Badge? = null,
  @ConfigField("icon_filename") val iconName: String,
  @ConfigField("identifier") val identifier: String,
)
