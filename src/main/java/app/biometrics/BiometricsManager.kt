package app.biometrics

import ai.meldavex.mobile.framework.exported.delegates.BiometricsDelegate

/** Biometric authentication for a section (-1: the login section), under its callers' names. */
interface BiometricsManager {
    fun isAvailable(): Boolean
    fun authenticate(sectionIndex: Int)
    fun cancelAuthentication()
    fun setBiometricsDelegate(delegate: BiometricsDelegate?)
    fun setCallback(callback: BiometricsCallback)
    /** Authenticates for one request (a login injection): [request] hears its outcome, the callback set above too. */
    fun authenticate(sectionIndex: Int, request: BiometricsCallback)

    fun startAuth(sectionIndex: Int) = authenticate(sectionIndex)
    fun cancelAuth() = cancelAuthentication()
    fun setListener(listener: BiometricListener) = setCallback(object : BiometricsCallback {
        override fun onSucceeded() = listener.onSuccess()
        override fun onFailed() = listener.onCancel()
        override fun onError(errString: CharSequence) = listener.onError(errString)
    })
}

interface BiometricsCallback {
    fun onSucceeded()
    fun onFailed()
    fun onError(errString: CharSequence)
}

interface BiometricListener {
    fun onSuccess()
    fun onCancel()
    fun onError(errString: CharSequence)
}
