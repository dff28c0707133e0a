/*
 * Describes a counter source: identifier, script text, default value string, and integer section
 * numbers from collect_in_sections.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4CounterSource(
  @SerializedName("source_id") val sourceId: String,
  @SerializedName("script") val script: String,
  @SerializedName("default_value") val defaultValue: String,
  @SerializedName("collect_in_sections") val sectionsToCollectFrom: List<Int>,
)
