/*
 * Holds the urls_to_hide string list, and JvmSuppressWildcards keeps its JVM field type free of
 * wildcards.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

internal data class ConfigV4ForceLogin(
    @field:SerializedName("urls_to_hide")
    val urlsToHide: List<@JvmSuppressWildcards String>,
)
