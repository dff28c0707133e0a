/*
 * Collects every action list emitted by the presenter's actionUpdates and passes each to
 * applyActions, so run stays suspended while the flow keeps emitting.
 */
package navbutton

import app.framework.core.ActionState
import kotlinx.coroutines.flow.FlowCollector

class ActionUpdatesCollector(private val button: NavButtonPresenter) {

    suspend fun run() {
        button.actionUpdates.collect(ActionListEmitter(button))
    }

    private class ActionListEmitter(private val button: NavButtonPresenter) : FlowCollector<List<ActionState>> {
        override suspend fun emit(value: List<ActionState>) {
            button.applyActions(value)
        }
    }
}
