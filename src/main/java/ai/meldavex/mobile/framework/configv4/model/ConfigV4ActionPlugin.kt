package ai.meldavex.mobile.framework.configv4.model

import s7.o_2
import t7.b_2

/**
 * Plugin action. It pairs a required pluginID with its data payload.
 */
data class ConfigV4ActionPlugin(

  @b_2("plugin_id")
  val pluginID: String,
  @b_2("data")
  val data: o_2
) : ConfigV4Action()
