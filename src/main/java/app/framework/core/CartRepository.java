/*
 * Keeps integer counter values keyed by string id, and registers CounterChangeListener instances
 * to hear about counter changes.
 */
package app.framework.core;

public interface CartRepository {
    int getCounterValue(String counterId);

    void clearListeners();

    void setCounterValue(int value, String counterId);

    void addListener(CounterChangeListener counterChangeListener);

    void removeListener(CounterChangeListener counterChangeListener);
}
