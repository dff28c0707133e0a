/*
 * Describes one main-screen section, built from thirteen constructor values plus four properties
 * fixed in init. Because equals, hashCode and toString are written by hand, they replace the
 * generated data-class versions, and all three must be edited together whenever a property is
 * added or removed. Properties set in the body are not constructor parameters, so copy and the
 * component functions skip them, and every copy runs init again.
 */
package app.config

import defaults.DefaultFeatureList

/**
 * A section of the main screen: its page, title, icon, header, floating buttons and badge.
 */
data class ConfigSection(val title: String, val image: ConfigImage?, val url: String, val percentageBeforeShown: Int, val isScrollableWhileLoading: Boolean, val shouldPreventZooming: Boolean, val allowPullToRefresh: Boolean, val header: ConfigHeader?, val webContents: ConfigWebContents, val counterCollectors: List<ConfigCounterCollector>, val floatingButtons: List<ConfigFloatingButton>, val badge: ConfigBadge?, val handlesUrlPatterns: List<Regex>) {
    val type: Int
    val shouldShowTransitionLoader: Boolean
    val features: List<Nothing>
    val redirectHints: List<String>

    /**
     * Every instance gets type 1 and a transition loader. Features comes from DefaultFeatureList,
     * and redirectHints points at that same list, which a List<Nothing> may do because List is
     * read-only and covariant.
     */
    init {
        this.type = 1
        this.shouldShowTransitionLoader = true
        this.features = DefaultFeatureList
        this.redirectHints = features
    }

    // activeImage and externalLinksPolitics are always null; they still take part in equality, hashing and text form.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigSection) return false
        // Compares every constructor value plus the four init-set properties; the list properties
        // compare element by element through List equality.
        return title == other.title &&
            image == other.image &&
            type == other.type &&
            url == other.url &&
            percentageBeforeShown == other.percentageBeforeShown &&
            isScrollableWhileLoading == other.isScrollableWhileLoading &&
            shouldShowTransitionLoader == other.shouldShowTransitionLoader &&
            shouldPreventZooming == other.shouldPreventZooming &&
            allowPullToRefresh == other.allowPullToRefresh &&
            header == other.header &&
            webContents == other.webContents &&
            counterCollectors == other.counterCollectors &&
            floatingButtons == other.floatingButtons &&
            badge == other.badge &&
            features == other.features &&
            redirectHints == other.redirectHints &&
            handlesUrlPatterns == other.handlesUrlPatterns
    }

    /**
     * Folds each property into a running total with the factor 31, in the same order as equals;
     * Int overflow simply wraps. For example, with a title hash of 5 and a null image, 5*31+0 =
     * 155, the fixed zero slot gives 155*31+0 = 4805, and type 1 gives 4805*31+1 = 148956.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = result * 31 + (image?.hashCode() ?: 0)
        result = result * 31 + 0
        result = result * 31 + type.hashCode()
        result = result * 31 + url.hashCode()
        result = result * 31 + percentageBeforeShown.hashCode()
        result = result * 31 + (if (isScrollableWhileLoading) 1 else 0)
        result = result * 31 + (if (shouldShowTransitionLoader) 1 else 0)
        result = result * 31 + (if (shouldPreventZooming) 1 else 0)
        result = result * 31 + (if (allowPullToRefresh) 1 else 0)
        result = result * 31 + (header?.hashCode() ?: 0)
        result = result * 31 + webContents.hashCode()
        result = result * 31 + counterCollectors.hashCode()
        result = result * 31 + floatingButtons.hashCode()
        result = result * 31 + (badge?.hashCode() ?: 0)
        result = result * 31 + features.hashCode()
        result = result * 31 + redirectHints.hashCode()
        result = result * 31 + handlesUrlPatterns.hashCode()
        // The last multiply-and-add of zero still scales the total by 31, so dropping it would
        // change every hash value.
        return result * 31 + 0
    }

    override fun toString(): String {
        return "ConfigSection(title=$title, image=$image, activeImage=null, type=$type, url=$url, percentageBeforeShown=$percentageBeforeShown, isScrollableWhileLoading=$isScrollableWhileLoading, shouldShowTransitionLoader=$shouldShowTransitionLoader, shouldPreventZooming=$shouldPreventZooming, allowPullToRefresh=$allowPullToRefresh, header=$header, webContents=$webContents, counterCollectors=$counterCollectors, floatingButtons=$floatingButtons, badge=$badge, features=$features, redirectHints=$redirectHints, handlesUrlPatterns=$handlesUrlPatterns, externalLinksPolitics=null)"
    }
}
