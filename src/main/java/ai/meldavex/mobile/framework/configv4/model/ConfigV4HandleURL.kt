/*
 * Wraps one URL regular-expression string read from the url_regexp key.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4HandleURL(
    @field:SerializedName("url_regexp")
    val urlRegexp: String,
)
