package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Pairs a CSS selector with its properties; urlRegexp is optional and null by default.
 */
data class ConfigV4CSS(
  @ConfigField("properties") val properties: String,
  @ConfigField("selector") val selector: String,
  @ConfigField("url_regexp") val urlRegexp: String? = null,
)
