package app.tabbar

import ai.meldavex.mobile.framework.exported.controllers.TabBarViewsController
import app.bridge.TabBarListener
import app.config.ConfigStyle
import app.config.ConfigTabBarStyle

/** The tab bar: its items and badges, style, visibility, and the listener told of taps. */
internal interface TabBarController {
    /**
     * With no listener set, TabSelectedDispatcher treats every tap as accepted.
     */
    var listener: TabBarListener?
    fun setItems(newItems: ArrayList<TabBarItem>)
    /**
     * Unlike setItems, this changes a single item in place.
     */
    fun updateItem(index: Int, item: TabBarItem)
    fun createTabBarViewsController(): TabBarViewsController
    fun setNotificationColor(color: Int)
    fun setItemEnabled(index: Int, enabled: Boolean)
    fun hide()
    fun show()
    fun applyStyle(style: ConfigStyle, tabBarStyle: ConfigTabBarStyle)
}
