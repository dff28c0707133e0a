/*
 * Keeps one state flow per flow id, each holding a list of action visibility states. Reading and
 * writing both create an empty flow on first use, so a flow collected before any setAction still
 * gets later updates; clear drops every flow.
 */
package app.framework.core

import kotlinx.coroutines.flow.MutableStateFlow

internal class ActionFlowStore : LocalCache {
    private val flowsById = LinkedHashMap<Int, MutableStateFlow<List<ActionState>>>()
    override fun getActionFlow(flowId: Int): MutableStateFlow<List<ActionState>> {
        return flowsById.getOrPut(flowId) { MutableStateFlow(ArrayList()) }
    }

    override fun setAction(flowId: Int, actionId: String, visible: Boolean) {
        val flow = flowsById.getOrPut(flowId) { MutableStateFlow(ArrayList()) }
        val newValue = flow.value.toMutableList()
        val existingAction = newValue.firstOrNull { it.actionId == actionId }
        if (existingAction == null) {
            newValue.add(ActionState(actionId = actionId, visible = visible))
        } else {
            // An updated action is moved to the end, so updating a in [a, b] gives [b, a].
            newValue.remove(existingAction)
            newValue.add(ActionState(existingAction.actionId, visible))
        }
        flow.value = newValue
    }

    override fun clear() {
        flowsById.clear()
    }
}
