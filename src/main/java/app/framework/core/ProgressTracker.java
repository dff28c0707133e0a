package app.framework.core;

import app.bridge.ProgressObserver;

public interface ProgressTracker {
    int getCount();

    /**
     * Increment and decrement take an amount, not a single step.
     */
    void increment(int amount);

    void setCallback(ProgressController.Callback callback);

    void setCount(int count);

    void setListener(ProgressObserver progressObserver);

    public interface ProgressListener {
        void onDecrement(int count);

        void onIncrement(int count);
    }

    void decrement(int amount);

    void reset();
}
