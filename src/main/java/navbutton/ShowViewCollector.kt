package navbutton

import helpers.CollectionUtils

class ShowViewCollector(private val button: NavButtonPresenter) {

    suspend fun run() {
        val presenter = button
        // Applies a single awaited list rather than collecting further updates.
        presenter.applyActions(CollectionUtils.awaitValue(presenter.actionUpdates))
    }
}
