package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Holds a single URL pattern as a raw, uncompiled string.
 */
internal data class ConfigV4HandleURL(
    @field:b_2("url_regexp")
    val urlRegexp: String,
)
