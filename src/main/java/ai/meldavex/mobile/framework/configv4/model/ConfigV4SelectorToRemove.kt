/*
 * Describes an element by its selector to remove, plus an optional inner HTML text, sub-selector
 * and URL pattern, each nullable and defaulting to null.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4SelectorToRemove(
    @SerializedName("innerHTML_to_check")
    val innerHTMLToCheck: String? = null,
    @SerializedName("selector_to_remove")
    val selectorToRemove: String,
    @SerializedName("sub_selector_to_check")
    val subSelectorToCheck: String? = null,
    @SerializedName("url_regexp")
    val urlRegexp: String? = null
)
