/*
 * Receives a changed integer value together with the string key it belongs to.
 */
package ai.meldavex.mobile.framework.exported.listeners;

public interface CartValueListener {
    void onValueChange(String key, int value);
}
