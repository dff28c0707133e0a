/*
 * Holds a fixed set of visual settings for the tab bar, navigation bar and side menu: twenty
 * read-only properties, each given its value by an initializer, with no constructor parameters.
 * Because nothing varies between instances, equals returns true for any two ConfigStyle objects
 * and hashCode gives every instance the same number. The hand-written toString, equals and
 * hashCode each list all twenty properties, so a new property has to be added to all three to stay
 * in step.
 */
package app.config

class ConfigStyle {
    /**
     * Declared above the properties, yet it runs only after construction, so every property it
     * reads already holds its initializer value.
     */
    override fun toString(): String {
        return "ConfigStyle(tabBarBadgeColor=${tabBarBadgeColor}, navBarBackgroundColor=${navBarBackgroundColor}, navBarTitleColor=${navBarTitleColor}, navBarButtonColor=${navBarButtonColor}, navBarTranslucent=${navBarTranslucent}, navBarTitleImageWidth=${navBarTitleImageWidth}, navBarTitleImageHeight=${navBarTitleImageHeight}, navBarSideMargin=${navBarSideMargin}, navBarButtonWidth=${navBarButtonWidth}, navBarButtonHeight=${navBarButtonHeight}, navBarButtonMargings=${navBarButtonMargings}, navBarButtonSpacing=${navBarButtonSpacing}, navBarCartButtonTextColor=${navBarCartButtonTextColor}, navBarCartButtonFontSize=${navBarCartButtonFontSize}, navBarCartButtonTextTopOffset=${navBarCartButtonTextTopOffset}, navBarTitleFontSize=${navBarTitleFontSize}, sideMenuItemTextColor=${sideMenuItemTextColor}, sideMenuItemFontSize=${sideMenuItemFontSize}, sideMenuDividerColor=${sideMenuDividerColor}, sideMenuBackgroundColor=${sideMenuBackgroundColor})"
    }

    /**
     * All eight color properties hold this same string literal, so changing one color means
     * editing its own initializer.
     */
    val tabBarBadgeColor: String = "#FF0013"
    val navBarBackgroundColor: String = "#FF0013"
    val navBarTitleColor: String = "#FF0013"
    val navBarButtonColor: String = "#FF0013"
    /**
     * The only Boolean, fixed to true, so hashCode always adds 1 in its slot.
     */
    val navBarTranslucent: Boolean = true
    val navBarTitleImageWidth: Float = 0.toFloat()
    val navBarTitleImageHeight: Float = 0.toFloat()
    val navBarSideMargin: Float = 0.toFloat()
    /**
     * Button width and height, at 32, are the only sizes not set to zero; the other nine Float
     * properties are all 0.
     */
    val navBarButtonWidth: Float = 32.toFloat()
    val navBarButtonHeight: Float = 32.toFloat()
    val navBarButtonMargings: Float = 0.toFloat()
    val navBarButtonSpacing: Float = 0.toFloat()
    val navBarCartButtonTextColor: String = "#FF0013"
    val navBarCartButtonFontSize: Float = 0.toFloat()
    val navBarCartButtonTextTopOffset: Float = 0.toFloat()
    val navBarTitleFontSize: Float = 0.toFloat()
    val sideMenuItemTextColor: String = "#FF0013"
    val sideMenuItemFontSize: Float = 0.toFloat()
    val sideMenuDividerColor: String = "#FF0013"
    val sideMenuBackgroundColor: String = "#FF0013"

    /**
     * Compares all twenty properties; since each comes from a fixed initializer, the result is
     * always true once the type check passes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigStyle) return false
        return tabBarBadgeColor == other.tabBarBadgeColor &&
            navBarBackgroundColor == other.navBarBackgroundColor &&
            navBarTitleColor == other.navBarTitleColor &&
            navBarButtonColor == other.navBarButtonColor &&
            navBarTranslucent == other.navBarTranslucent &&
            navBarTitleImageWidth == other.navBarTitleImageWidth &&
            navBarTitleImageHeight == other.navBarTitleImageHeight &&
            navBarSideMargin == other.navBarSideMargin &&
            navBarButtonWidth == other.navBarButtonWidth &&
            navBarButtonHeight == other.navBarButtonHeight &&
            navBarButtonMargings == other.navBarButtonMargings &&
            navBarButtonSpacing == other.navBarButtonSpacing &&
            navBarCartButtonTextColor == other.navBarCartButtonTextColor &&
            navBarCartButtonFontSize == other.navBarCartButtonFontSize &&
            navBarCartButtonTextTopOffset == other.navBarCartButtonTextTopOffset &&
            navBarTitleFontSize == other.navBarTitleFontSize &&
            sideMenuItemTextColor == other.sideMenuItemTextColor &&
            sideMenuItemFontSize == other.sideMenuItemFontSize &&
            sideMenuDividerColor == other.sideMenuDividerColor &&
            sideMenuBackgroundColor == other.sideMenuBackgroundColor
    }

    /**
     * Combines the twenty property hashes with the factor 31, booleans as 1 or 0, in equals order.
     * Unlike ConfigSection.hashCode, there is no extra trailing multiply, so the total ends with
     * the hash of sideMenuBackgroundColor added last.
     */
    override fun hashCode(): Int {
        var result = tabBarBadgeColor.hashCode()
        result = result * 31 + navBarBackgroundColor.hashCode()
        result = result * 31 + navBarTitleColor.hashCode()
        result = result * 31 + navBarButtonColor.hashCode()
        result = result * 31 + (if (navBarTranslucent) 1 else 0)
        result = result * 31 + navBarTitleImageWidth.hashCode()
        result = result * 31 + navBarTitleImageHeight.hashCode()
        result = result * 31 + navBarSideMargin.hashCode()
        result = result * 31 + navBarButtonWidth.hashCode()
        result = result * 31 + navBarButtonHeight.hashCode()
        result = result * 31 + navBarButtonMargings.hashCode()
        result = result * 31 + navBarButtonSpacing.hashCode()
        result = result * 31 + navBarCartButtonTextColor.hashCode()
        result = result * 31 + navBarCartButtonFontSize.hashCode()
        result = result * 31 + navBarCartButtonTextTopOffset.hashCode()
        result = result * 31 + navBarTitleFontSize.hashCode()
        result = result * 31 + sideMenuItemTextColor.hashCode()
        result = result * 31 + sideMenuItemFontSize.hashCode()
        result = result * 31 + sideMenuDividerColor.hashCode()
        result = result * 31 + sideMenuBackgroundColor.hashCode()
        return result
    }
}
