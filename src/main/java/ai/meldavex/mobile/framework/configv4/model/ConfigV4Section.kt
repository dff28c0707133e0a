/*
 * Holds the settings for one app section as read from JSON. Each property is bound to the key
 * named in its SerializedName annotation, and badge, header, floating buttons, URL handling and
 * web content use their own model types.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

/**
 * Marked internal, so only code in the same module can use it; icon name, badge, header and title
 * are nullable.
 */
internal data class ConfigV4Section(
    @SerializedName("icon_filename")
    val iconName: String? = null,
    @SerializedName("allow_scroll_while_loading")
    val allowScrollWhileLoading: Boolean,
    @SerializedName("badge")
    val badge: ConfigV4Badge? = null,
    @SerializedName("floating_buttons")
    val floatingButtons: List<ConfigV4FloatingButton>,
    @SerializedName("handle_urls")
    val handleUrls: List<ConfigV4HandleURL>,
    @SerializedName("header")
    val header: ConfigV4Header? = null,
    @SerializedName("loading_percentage_before_show")
    val loadingPercentageBeforeShow: Int,
    @SerializedName("prevent_zooming")
    val preventZooming: Boolean,
    @SerializedName("pull_to_refresh")
    val pullToRefresh: Boolean,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("url")
    val url: String,
    @SerializedName("web_content")
    val webContent: ConfigV4WebContent,
)
