/*
 * Applies the action list that CollectionUtils.awaitValue returns for actionUpdates.
 */
package navbutton

import helpers.CollectionUtils

class ShowViewCollector(private val button: NavButtonPresenter) {

    suspend fun run() {
        button.applyActions(CollectionUtils.awaitValue(button.actionUpdates))
    }
}
