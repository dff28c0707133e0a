/*
 * Gives a default section number and a start loading order held as nested integer lists.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4SectionsLoading(
    @SerializedName("default_section")
    val defaultSection: Int,
    @SerializedName("start_loading_order")
    val startLoadingOrder: List<List<Int>>
)
