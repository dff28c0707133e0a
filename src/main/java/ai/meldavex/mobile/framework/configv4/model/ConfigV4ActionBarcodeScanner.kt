/*
 * Action subtype carrying a url_pattern string read from JSON.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4ActionBarcodeScanner(

  @SerializedName("url_pattern")
  val urlPattern: String
) : ConfigV4Action()
