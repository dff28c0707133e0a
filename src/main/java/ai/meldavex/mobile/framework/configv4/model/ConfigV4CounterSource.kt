package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Every field is required; sectionsToCollectFrom maps from "collect_in_sections" and holds integer
 * section numbers.
 */
data class ConfigV4CounterSource(
  @ConfigField("source_id") val sourceId: String,
  @ConfigField("script") val script: String,
  @ConfigField("default_value") val defaultValue: String,
  @ConfigField("collect_in_sections") val sectionsToCollectFrom: List<Int>,
)
