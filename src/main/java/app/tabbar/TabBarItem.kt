/*
 * Holds one tab's icon, optional selected-state icon, optional label and optional badge, compared
 * by value: equality checks all four properties, and the hash folds the same four with the usual
 * multiply-by-31 step, a null counting as zero, so equal items always hash alike.
 */
package app.tabbar

import app.config.ConfigBadge
import app.icons.Icon

class TabBarItem(val badge: ConfigBadge?, val icon: Icon, val activeIcon: Icon?, val text: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TabBarItem) return false
        if (icon != other.icon) return false
        if (activeIcon != other.activeIcon) return false
        if (text != other.text) return false
        if (badge != other.badge) return false

        return true
    }

    override fun hashCode(): Int {
        var result = icon.hashCode()
        result = 31 * result + (activeIcon?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (badge?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TabBarItem(icon=$icon, activeIcon=$activeIcon, text=$text, badge=$badge)"
    }

}
