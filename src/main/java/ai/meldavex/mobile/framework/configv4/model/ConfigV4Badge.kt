/*
 * Gson-mapped badge settings: a style, the source identifier, and the show_0 flag.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4Badge(
  @SerializedName("badge_style") val badgeStyle: ConfigV4BadgeStyle,
  @SerializedName("source_id") val sourceIdentifier: String,
  @SerializedName("show_0") val show0: Boolean,
)
