/*
 * Wraps a deferred AttributeManager action as a Runnable, and the mode given at construction picks
 * which static AttributeManager entry point run calls.
 */
package ai.meldavex.attribute;

/**
 * Runs one of the deferred {@link AttributeManager} actions, selected by {@link #mode}.
 */
public final class AttributeManagerTask implements Runnable {

    public final int mode;
    public final AttributeManager manager;

    public AttributeManagerTask(AttributeManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Mode 0 runs the delayed post, and every other value, not only 1, falls to the
        // asynchronous schedule.
        switch (mode) {
            case 0:
                AttributeManager.runPostSendAttributesDelayed(manager);
                break;
            default:
                AttributeManager.runScheduleSendAttributesAsync(manager);
                break;
        }
    }
}
