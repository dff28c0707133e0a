/*
 * Action subtype holding one script string, read from the script key.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4ActionToggle(

  @SerializedName("script")
  val script: String
) : ConfigV4Action()
