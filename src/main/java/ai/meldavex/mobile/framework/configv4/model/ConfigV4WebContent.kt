package ai.meldavex.mobile.framework.configv4.model

import t7.JsonKey

/**
 * All three lists are required; an empty list, not null, means no CSS, scripts or selectors to
 * remove.
 */
data class ConfigV4WebContent(
    @field:JsonKey("css")
    val css: List<ConfigV4CSS>,
    @field:JsonKey("scripts")
    val scripts: List<ConfigV4Script>,
    @field:JsonKey("selectors_to_remove")
    val selectorsToRemove: List<ConfigV4SelectorToRemove>,
)
