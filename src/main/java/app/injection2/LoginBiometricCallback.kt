/*
 * Relays the biometric prompt's outcome to a LoginInjection: success runs its shot and sets state
 * 4 for the follow-up script, while failure or error resets it to 1.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import biometrics.BiometricListener

class LoginBiometricCallback(
    private val runner: InjectionRunner,
    private val parent: LoginInjection
) : BiometricListener {
    override fun onAuthenticationFailed() {
        //生物识别流程结束
        parent.state = 1
    }

    override fun onAuthenticationSucceeded() {
        //生物识别通过
        runner.run(parent.shot)
        parent.state = 4
        // With no follow-up script the flow goes straight back to waiting for the login page.
        if (parent.fallbackScript == null) parent.state = 1
    }

    override fun onAuthenticationError(errString: CharSequence) {
        //生物识别失败
        parent.state = 1
    }
}
