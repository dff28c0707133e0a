package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Toggle action. It carries a single required, non-null script string.
 */
data class ConfigV4ActionToggle(

  @b_2("script")
  val script: String
) : ConfigV4Action()
