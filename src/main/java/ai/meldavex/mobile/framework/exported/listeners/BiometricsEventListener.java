/*
 * Single no-argument callback for a successful authentication event.
 */
package ai.meldavex.mobile.framework.exported.listeners;

public interface BiometricsEventListener {
    void onSuccessfulAuthentication();
}
