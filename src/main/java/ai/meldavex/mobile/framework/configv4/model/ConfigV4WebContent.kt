/*
 * Groups the CSS, scripts and selectors to remove, each list read by Gson from its snake_case JSON
 * key.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4WebContent(
    @field:SerializedName("css")
    val css: List<ConfigV4CSS>,
    @field:SerializedName("scripts")
    val scripts: List<ConfigV4Script>,
    @field:SerializedName("selectors_to_remove")
    val selectorsToRemove: List<ConfigV4SelectorToRemove>,
)
