/*
 * Connects a biometrics manager to the exported controller. Authentication starts with the active
 * section index taken from the navigation repository, and the manager's success callback is passed
 * on to whichever listener is set at that moment. Biometrics count as possible only when the
 * manager reports them available and the login repository holds credentials.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.BiometricsController
import ai.meldavex.mobile.framework.exported.delegates.BiometricsDelegate
import ai.meldavex.mobile.framework.exported.listeners.BiometricsEventListener
import app.biometrics.BiometricListener
import app.biometrics.BiometricsManager
import app.login.session.LoginInfoRepository

internal class BiometricsControllerImpl(
    private val biometricsManager: BiometricsManager,
    private val loginInfoRepo: LoginInfoRepository,
    private val navigationRepository: NavigationRepository
) : BiometricsController {
    private var listener: BiometricsEventListener? = null

    init {
        // Registered once at construction; the listener field is read when each callback fires, so
        // setBiometricsListener can come later or clear it with null. Cancel and error are not
        // passed on.
        biometricsManager.setListener(object : BiometricListener {
            override fun onSuccess() {
                listener?.onSuccessfulAuthentication()
            }

            override fun onCancel() {
            }
            override fun onError(errString: CharSequence) {
            }
        })
    }

    override fun startBiometricAuthInActiveSection() {
        val index = navigationRepository.getActiveIndex()
        biometricsManager.startAuth(index)
    }

    override fun isBiometricsPossible(): Boolean {
        return biometricsManager.isAvailable() && loginInfoRepo.hasCredentials()
    }

    override fun setBiometricsListener(listener: BiometricsEventListener?) {
        this.listener = listener
    }

    override fun cancelBiometricAuth() {
        biometricsManager.cancelAuth()
    }

    override fun setBiometricsDelegate(delegate: BiometricsDelegate?) {
        biometricsManager.setBiometricsDelegate(delegate)
    }
}
