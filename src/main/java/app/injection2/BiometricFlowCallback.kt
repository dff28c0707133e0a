/*
 * Relays the biometric prompt's outcome to a BiometricInjection: success runs its shot and arms
 * the follow-up step, while failure or error resets it to idle.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import biometrics.BiometricListener

class BiometricFlowCallback(
    private val runner: InjectionRunner,
    private val parent: BiometricInjection
) : BiometricListener {
    override fun onAuthenticationFailed() {
        //生物识别流程结束
        parent.state = 1
    }

    override fun onAuthenticationSucceeded() {
        //生物识别通过
        runner.run(parent.shot)
        parent.state = 5
        // With no follow-up script there is nothing left to wait for, so the flow returns to idle
        // at once.
        if (parent.fallbackScript == null) parent.state = 1
    }

    override fun onAuthenticationError(errString: CharSequence) {
        //生物识别失败
        parent.state = 1
    }
}
