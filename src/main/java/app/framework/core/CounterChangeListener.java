/*
 * Gets a counter's value and id, with separate callbacks for added and changed counters.
 */
package app.framework.core;

public interface CounterChangeListener {
    void onCounterAdded(int value, String counterId);

    void onCounterChanged(int value, String counterId);
}
