/*
 * Single timeout callback; ForceLogoutEventHandler implements it to show the logout dialog if
 * started.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout;

public interface TimeoutListener {
    void onTimeOut();
}
