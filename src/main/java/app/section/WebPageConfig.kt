/*
 * Holds immutable per-section settings. WebSection reads only the transition-loader flag and the
 * external-link politics, whose custom patterns must match a whole URL.
 */
package app.section

import app.config.ConfigExternalLinkPoliticsSet
import app.config.ConfigStyle

data class WebPageConfig constructor(
    val shouldPreventZooming: Boolean,
    val allowPullToRefresh: Boolean,
    val userAgentSuffix: String?,
    val shouldShowTransitionLoader: Boolean,
    val maxPercentageTransitionLoaderShown: Int,
    val shouldPreventScrollingWhileLoading: Boolean,
    val handlesUrlPatterns: List<Regex>,
    val externalLinkPolitic: ConfigExternalLinkPoliticsSet,
    val configStyle: ConfigStyle
)
