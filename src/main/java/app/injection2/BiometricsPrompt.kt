package app.injection2

import app.biometrics.BiometricsCallback
import biometrics.BiometricListener
import biometrics.BiometricsManager

/**
 * Shows the biometric prompt of the login section and reports its outcome to [listener]; without
 * biometrics on the device the outcome is an error at once, so the injection goes back to idle.
 */
internal fun BiometricsManager.authenticate(listener: BiometricListener) {
    // Checked first, so the listener gets a single error and no prompt is shown.
    if (!isAvailable()) {
        listener.onAuthenticationError("Biometrics are not available")
        return
    }
    // Section -1 is the login section. Each callback is forwarded to the listener unchanged.
    authenticate(-1, object : BiometricsCallback {
        override fun onSucceeded() = listener.onAuthenticationSucceeded()
        override fun onFailed() = listener.onAuthenticationFailed()
        override fun onError(errString: CharSequence) = listener.onAuthenticationError(errString)
    })
}
