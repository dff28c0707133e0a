package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Per-section settings; only the properties with defaults may be absent, so url, webContent and
 * the flags and lists must be supplied, with empty lists meaning none.
 */
internal data class ConfigV4Section(
    @b_2("icon_filename")
    val iconName: String? = null,
    @b_2("allow_scroll_while_loading")
    val allowScrollWhileLoading: Boolean,
    @b_2("badge")
    val badge: ConfigV4Badge? = null,
    @b_2("floating_buttons")
    val floatingButtons: List<ConfigV4FloatingButton>,
    @b_2("handle_urls")
    val handleUrls: List<ConfigV4HandleURL>,
    @b_2("header")
    val header: ConfigV4Header? = null,
    @b_2("loading_percentage_before_show")
    val loadingPercentageBeforeShow: Int,
    @b_2("prevent_zooming")
    val preventZooming: Boolean,
    @b_2("pull_to_refresh")
    val pullToRefresh: Boolean,
    @b_2("title")
    val title: String? = null,
    @b_2("url")
    val url: String,
    @b_2("web_content")
    val webContent: ConfigV4WebContent,
)
