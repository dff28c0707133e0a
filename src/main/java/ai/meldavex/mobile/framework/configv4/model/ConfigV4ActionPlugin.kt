package ai.meldavex.mobile.framework.configv4.model

import s7.o_2
import com.google.gson.annotations.SerializedName

/**
 * Plugin action. It pairs a required pluginID with its data payload.
 */
data class ConfigV4ActionPlugin(

  @SerializedName("plugin_id")
  val pluginID: String,
  @SerializedName("data")
  val data: o_2
) : ConfigV4Action()
