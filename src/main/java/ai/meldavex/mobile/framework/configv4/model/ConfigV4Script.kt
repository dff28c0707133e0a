package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Script config entry; the property names are bound to JSON keys by each b_2 annotation, and
 * urlRegexp stays null when absent.
 */
data class ConfigV4Script(
    @b_2("execution")
    val execution: ConfigV4Execution,
    @b_2("script")
    val script: String,
    @b_2("url_regexp")
    val urlRegexp: String? = null
)
