package biometrics

/** The biometrics manager, under the name the injections import. */
typealias BiometricsManager = app.biometrics.BiometricsManager

/** The outcome of one biometric prompt shown for a login injection. */
interface BiometricListener {
    fun onAuthenticationSucceeded()
    fun onAuthenticationFailed()
    /**
     * An error reaches the listener only as text; no error code is passed.
     */
    fun onAuthenticationError(errString: CharSequence)
}
