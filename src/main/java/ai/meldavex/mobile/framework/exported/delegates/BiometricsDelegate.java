/*
 * Single boolean query a host answers about overriding a biometrics request.
 */
package ai.meldavex.mobile.framework.exported.delegates;

public interface BiometricsDelegate {
    boolean shouldOverrideBiometricsRequest();
}
