/*
 * Receives a named action request as a string and returns nothing.
 */
package ai.meldavex.mobile.framework.exported.plugin.plugin;

public interface ActionDelegate {
    void onActionRequest(String name);
}
