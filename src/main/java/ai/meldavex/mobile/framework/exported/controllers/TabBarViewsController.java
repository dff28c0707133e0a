/*
 * Gives the tab bar container and the views of each of its items.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import android.view.ViewGroup;

import java.util.List;

public interface TabBarViewsController {
    ViewGroup getTabBar();

    List<TabBarItemViewsController> getTabBarItems();
}
