/*
 * Deferred task holding a LocalTriggerManager and a string; when run, type 0 passes both to
 * LocalTriggerManager.applyTrigger and any other type passes them to updateTrigger.
 */
package ai.meldavex.campaign;

public final class TriggerStringRunnable implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public final LocalTriggerManager manager;
    public final String value;

    public TriggerStringRunnable(LocalTriggerManager localTriggerManager, String str, int i) {
        this.type = i;
        this.manager = localTriggerManager;
        this.value = str;
    }

    @Override
    public final void run() {
        int i = this.type;
        String str = this.value;
        LocalTriggerManager localTriggerManager = this.manager;
        switch (i) {
            case 0:
                LocalTriggerManager.applyTrigger(localTriggerManager, str);
                return;
            // Every type other than 0, such as 1 or -1, lands here.
            default:
                LocalTriggerManager.updateTrigger(localTriggerManager, str);
        }
    }
}
