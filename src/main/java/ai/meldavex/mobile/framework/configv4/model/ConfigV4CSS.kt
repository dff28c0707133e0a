/*
 * A CSS rule given as selector and properties strings, with an optional url_regexp string.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4CSS(
  @SerializedName("properties") val properties: String,
  @SerializedName("selector") val selector: String,
  @SerializedName("url_regexp") val urlRegexp: String? = null,
)
