package app.tabbar

import ai.meldavex.mobile.framework.ahbottomnavigation.AHBottomNavigation

/** Passes the tab bar view's taps to the manager's listener. */
internal class TabSelectedDispatcher(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val manager: TabBarManager,
) : AHBottomNavigation.OnTabSelectedListener {
    /**
     * With no listener set, the tap returns true.
     */
    override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean =
        manager.listener?.onTabSelected(position, wasSelected) ?: true
}
