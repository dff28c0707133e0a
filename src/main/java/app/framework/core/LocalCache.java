package app.framework.core;

public interface LocalCache {
    kotlinx.coroutines.flow.p_2 flowFor(int key);

    void stop();

    /**
     * Keys are ints, the same keys that flowFor takes.
     */
    void update(int key, String value, boolean flag);
}
