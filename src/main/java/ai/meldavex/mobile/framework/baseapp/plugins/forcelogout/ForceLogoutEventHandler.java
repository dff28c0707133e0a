/*
 * Adapts both listener interfaces to one ForceLogoutPlugin: an event resets its no-interaction
 * timer, and a timeout asks it to show its dialog if started.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout;

public final class ForceLogoutEventHandler implements EventListener, TimeoutListener {
    public final ForceLogoutPlugin plugin;

    public ForceLogoutEventHandler(ForceLogoutPlugin forceLogoutPlugin) {
        this.plugin = forceLogoutPlugin;
    }

    @Override 
    public final void onEvent() {
        ForceLogoutPlugin.resetNoInteractionTimer(this.plugin);
    }

    @Override 
    public final void onTimeOut() {
        ForceLogoutPlugin.showDialogIfStarted(this.plugin);
    }
}
