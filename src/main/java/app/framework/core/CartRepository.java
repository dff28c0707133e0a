package app.framework.core;

public interface CartRepository {
    int indexOf(String key);

    void clear();

    void put(int index, String value);

    /**
     * The listener receives a count and a cart id on success or failure.
     */
    void addListener(CounterChangeListener counterChangeListener);
}
