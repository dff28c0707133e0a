/*
 * Contract for controlling biometric authentication: callers can check availability before
 * starting it in the active section, cancel it, and plug in a delegate and a listener.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import ai.meldavex.mobile.framework.exported.delegates.BiometricsDelegate;
import ai.meldavex.mobile.framework.exported.listeners.BiometricsEventListener;

public interface BiometricsController {
    void cancelBiometricAuth();

    boolean isBiometricsPossible();

    void setBiometricsDelegate(BiometricsDelegate biometricsDelegate);

    void setBiometricsListener(BiometricsEventListener biometricsEventListener);

    void startBiometricAuthInActiveSection();
}
