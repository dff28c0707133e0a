package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Holds basic-auth credentials, each read from its own config key.
 */
internal data class ConfigV4Environment(

    @field:b_2("basic_auth_password")
    val basicAuthPassword: String,

    @field:b_2("basic_auth_username")
    val basicAuthUsername: String,

    )
