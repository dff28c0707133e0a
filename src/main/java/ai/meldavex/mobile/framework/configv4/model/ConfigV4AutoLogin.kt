/*
 * Holds two optional durations in seconds, a maximum login session length and a session timeout,
 * as nullable Doubles defaulting to null.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4AutoLogin(

  @SerializedName("login_session_max_duration_seconds")
  val loginSessionMaxDurationSeconds: Double? = null,

  @SerializedName("session_timeout_seconds")
  val sessionTimeoutSeconds: Double? = null

)
