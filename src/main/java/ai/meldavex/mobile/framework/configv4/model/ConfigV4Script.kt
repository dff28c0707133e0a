package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * Script config entry; the property names are bound to JSON keys by each SerializedName annotation, and
 * urlRegexp stays null when absent.
 */
data class ConfigV4Script(
    @SerializedName("execution")
    val execution: ConfigV4Execution,
    @SerializedName("script")
    val script: String,
    @SerializedName("url_regexp")
    val urlRegexp: String? = null
)
