/*
 * Carries the basic-auth username and password strings that Gson fills from the snake_case keys
 * named in the annotations.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4Environment(

    @field:SerializedName("basic_auth_password")
    val basicAuthPassword: String,

    @field:SerializedName("basic_auth_username")
    val basicAuthUsername: String,

    )
