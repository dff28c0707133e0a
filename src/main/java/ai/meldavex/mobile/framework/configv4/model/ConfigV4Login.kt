/*
 * Collects the login settings from configuration JSON under snake_case keys. It is internal, so
 * only this module can build or read it.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * The five optional sub-blocks default to null when built from Kotlin. Form detection, username
 * pre-fill, the login state script and the section must always be passed.
 */
internal data class ConfigV4Login(
        @SerializedName("auth_selectors")
        val authSelectors: List<ConfigV4AuthSelector>? = null,

        @SerializedName("auto_login")
        val autoLogin: ConfigV4AutoLogin? = null,

        @SerializedName("biometrics")
        val biometrics: ConfigV4Biometrics? = null,

        @SerializedName("enable_form_detection")
        val enableFormDetection: Boolean,

        @SerializedName("force_login")
        val forceLogin: ConfigV4ForceLogin? = null,

        @SerializedName("login_state_script")
        val loginStateScript: String,

        @SerializedName("pre_fill_username")
        val preFillUsername: Boolean,

        @SerializedName("remember_me")
        val rememberMe: ConfigV4RememberMe? = null,

        @SerializedName("section")
        val section: ConfigV4Section
)
