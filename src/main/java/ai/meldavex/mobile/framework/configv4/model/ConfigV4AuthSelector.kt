/*
 * Groups four optional strings read from the form, login, password and submit keys; each is
 * nullable and defaults to null.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4AuthSelector(

  @SerializedName("form")
  val form: String? = null,

  @SerializedName("login")
  val login: String? = null,

  @SerializedName("password")
  val password: String? = null,

  @SerializedName("submit")
  val submit: String? = null

)
