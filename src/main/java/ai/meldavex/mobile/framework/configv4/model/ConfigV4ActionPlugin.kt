/*
 * Action subtype naming a plugin by plugin_id and passing its data on as an untyped Gson
 * JsonObject.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ConfigV4ActionPlugin(

  @SerializedName("plugin_id")
  val pluginID: String,
  @SerializedName("data")
  val data: JsonObject
) : ConfigV4Action()
