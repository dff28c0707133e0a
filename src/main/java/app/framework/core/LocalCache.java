/*
 * Keeps a MutableStateFlow of ActionState lists for each flow id, and sets an action's visibility
 * by flow id and action id.
 */
package app.framework.core;

public interface LocalCache {
    kotlinx.coroutines.flow.MutableStateFlow<java.util.List<ActionState>> getActionFlow(int flowId);

    void clear();

    void setAction(int flowId, String actionId, boolean visible);
}
