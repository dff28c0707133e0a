/*
 * Forwards both counter events, a change and an addition, to the tab bar manager, which refreshes
 * every badge tied to that counter id.
 */
package app.tabbar

import app.framework.core.CounterChangeListener

internal class BadgeListener(private val manager: TabBarManager) : CounterChangeListener {

    override fun onCounterChanged(newCount: Int, counterId: String) {
        this.manager.updateBadge(newCount, counterId)
    }

    override fun onCounterAdded(newCount: Int, counterId: String) {
        this.manager.updateBadge(newCount, counterId)
    }

}
