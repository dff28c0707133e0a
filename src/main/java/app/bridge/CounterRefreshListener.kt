/*
 * On any counter change, refreshes every section except the one at presenter.currentTab; counter
 * additions are ignored.
 */
package app.bridge

class CounterRefreshListener(val presenter: ai.meldavex.mobile.framework.MainScreenPresenter) : app.framework.core.CounterChangeListener {
    override fun onCounterChanged(value: Int, counterId: String) {
        presenter.sections.forEachIndexed { index, it -> if (index != presenter.currentTab) { it.sectionController.refresh() } }
    }

    override fun onCounterAdded(value: Int, counterId: String) { }
}
