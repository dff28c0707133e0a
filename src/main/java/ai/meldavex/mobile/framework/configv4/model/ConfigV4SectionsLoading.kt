package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Section loading setup; startLoadingOrder is a list of lists of section numbers, and an empty
 * outer list is allowed.
 */
data class ConfigV4SectionsLoading(
    @b_2("default_section")
    val defaultSection: Int,
    @b_2("start_loading_order")
    val startLoadingOrder: List<List<Int>>
)
