package app.biometrics

import ai.meldavex.mobile.framework.exported.delegates.BiometricsDelegate
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal

/**
 * Biometric authentication by the system's prompt (android.hardware.biometrics, Android 10 and
 * later); the outcome goes to the callback set last. A delegate may take a request over instead.
 */
class SystemBiometricsManager(private val context: Context) : BiometricsManager {
    private var delegate: BiometricsDelegate? = null
    private var callback: BiometricsCallback? = null
    private var cancellation: CancellationSignal? = null

    override fun isAvailable(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        val manager = context.getSystemService(BiometricManager::class.java) ?: return false
        @Suppress("DEPRECATION")
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        else manager.canAuthenticate()
        return result == BiometricManager.BIOMETRIC_SUCCESS
    }

    override fun authenticate(sectionIndex: Int) = prompt(listOfNotNull(callback))

    override fun authenticate(sectionIndex: Int, request: BiometricsCallback) = prompt(listOfNotNull(request, callback))

    /** Shows the prompt; its outcome goes to [targets] (those of this request, not of a later one). */
    private fun prompt(targets: List<BiometricsCallback>) {
        if (delegate?.shouldOverrideBiometricsRequest() == true || !isAvailable()) return
        cancelAuthentication()
        val executor = context.mainExecutor
        val signal = CancellationSignal().also { cancellation = it }
        BiometricPrompt.Builder(context)
            .setTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setNegativeButton(context.getString(android.R.string.cancel), executor) { _, _ -> targets.forEach { it.onFailed() } }
            .build()
            .authenticate(signal, executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                    cancellation = null
                    targets.forEach { it.onSucceeded() }
                }

                // A rejected finger leaves the prompt open for another try.
                override fun onAuthenticationFailed() {}

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    cancellation = null
                    targets.forEach { it.onError(errString) }
                }
            })
    }

    override fun cancelAuthentication() {
        cancellation?.cancel()
        cancellation = null
    }

    override fun setBiometricsDelegate(delegate: BiometricsDelegate?) {
        this.delegate = delegate
    }

    override fun setCallback(callback: BiometricsCallback) {
        this.callback = callback
    }
}
