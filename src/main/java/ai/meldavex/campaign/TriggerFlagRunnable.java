/*
 * Deferred task holding a LocalTriggerManager and a boolean; when run, type 0 passes both to
 * LocalTriggerManager.applyFlag and any other type passes them to updateFlag.
 */
package ai.meldavex.campaign;

public final class TriggerFlagRunnable implements Runnable {
    // Selects which task run() performs.
    public final int type;
    public final LocalTriggerManager manager;
    public final boolean flag;

    public TriggerFlagRunnable(LocalTriggerManager localTriggerManager, boolean z, int i) {
        this.type = i;
        this.manager = localTriggerManager;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.type;
        boolean z = this.flag;
        LocalTriggerManager localTriggerManager = this.manager;
        switch (i) {
            case 0:
                LocalTriggerManager.applyFlag(localTriggerManager, z);
                return;
            // Every type other than 0, such as 1 or -1, lands here.
            default:
                LocalTriggerManager.updateFlag(localTriggerManager, z);
        }
    }
}
