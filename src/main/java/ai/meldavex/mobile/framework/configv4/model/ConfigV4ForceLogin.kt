package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * JvmSuppressWildcards keeps the JVM type as List<String> rather than List<? extends String>.
 */
internal data class ConfigV4ForceLogin(
    @field:b_2("urls_to_hide")
    val urlsToHide: List<@JvmSuppressWildcards String>,
)
