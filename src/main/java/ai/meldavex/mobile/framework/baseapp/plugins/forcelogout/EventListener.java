/*
 * Single no-argument callback; ForceLogoutEventHandler implements it to reset the no-interaction
 * timer.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout;

public interface EventListener {
    void onEvent();
}
