/*
 * Groups tab bar styling: the background, icon tints and size, and label fonts for default and
 * selected tabs.
 */
package app.config

/**
 * Sizes here are Double, unlike the Float font sizes in the badge and title types.
 */
data class ConfigTabBarStyle(
    public val backgroundColor: Int,
    public val iconDefaultTintColor: Int,
    public val iconSelectedTintColor: Int,
    public val iconSize: Double,
    public val labelDefaultFontColor: Int,
    public val labelDefaultFontName: String,
    public val labelFontSize: Double,
    public val labelSelectedFontColor: Int,
    public val labelSelectedFontName: String,
    public val showLabelText: Boolean,
    public val translucent: Boolean,
)
