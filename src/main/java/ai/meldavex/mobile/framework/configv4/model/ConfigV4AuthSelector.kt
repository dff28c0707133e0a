package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Every selector is optional and defaults to null, so any subset may be present.
 */
data class ConfigV4AuthSelector(

  @b_2("form")
  val form: String? = null,

  @b_2("login")
  val login: String? = null,

  @b_2("password")
  val password: String? = null,

  @b_2("submit")
  val submit: String? = null

)
