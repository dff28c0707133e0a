/*
 * Tracks an integer count that is changed by set, increment, decrement and reset. It also holds a
 * Listener that is told of selections by section index.
 */
package app.framework.core;

import app.navigation.RequestListener;

public interface NavigationRepository {
    int getCount();

    void increment(int amount);

    void setCallback(Listener listener);

    void setCount(int count);

    void setListener(RequestListener listener);

    public interface Listener {
        void onSectionSelected(int index);

        void onSameSection(int index);
    }

    void decrement(int amount);

    void reset();
}
