package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Selector removal rule; only selectorToRemove is required, the inner HTML check, sub-selector and
 * URL pattern default to null.
 */
data class ConfigV4SelectorToRemove(
    @b_2("innerHTML_to_check")
    val innerHTMLToCheck: String? = null,
    @b_2("selector_to_remove")
    val selectorToRemove: String,
    @b_2("sub_selector_to_check")
    val subSelectorToCheck: String? = null,
    @b_2("url_regexp")
    val urlRegexp: String? = null
)
