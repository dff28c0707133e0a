package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Both durations are optional, in seconds, and typed as Double. Null means the value was not
 * provided.
 */
data class ConfigV4AutoLogin(

  @b_2("login_session_max_duration_seconds")
  val loginSessionMaxDurationSeconds: Double? = null,

  @b_2("session_timeout_seconds")
  val sessionTimeoutSeconds: Double? = null

)
