/*
 * Exposes the tab bar view, and a wrapper around each of its tab views, to outside callers,
 * reading both through the manager's view.
 */
package app.tabbar

import ai.meldavex.mobile.framework.exported.controllers.TabBarItemViewsController
import ai.meldavex.mobile.framework.exported.controllers.TabBarViewsController
import app.bridge.TabBarItemViewController
import app.ui.views.children
import android.view.ViewGroup

internal class TabBarViewsControllerImpl(private val manager: TabBarManager) : TabBarViewsController {

    override fun getTabBar(): ViewGroup = this.manager.view

    /**
     * Built once on first access and reused afterwards, so it reflects the tab views present at
     * that moment.
     */
    private val itemViewControllers: List<TabBarItemViewsController> by lazy {
        // The tab item views are the children of the tab bar's second child
        val viewGroup = this.manager.view.getChildAt(1) as ViewGroup
        val children = viewGroup.children
        children.toList().map { TabBarItemViewController(14, it) }
    }

    override fun getTabBarItems(): List<TabBarItemViewsController> = itemViewControllers

}
