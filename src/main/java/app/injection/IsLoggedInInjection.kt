/*
 * Polls the page's login status: on each continuous run, the script's result is mapped to a
 * session state or a failed login. Unrecognised results are counted until a threshold reports
 * failure.
 */
package app.injection

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.login.session.SessionStateRepository
import logging.ConfigLogger

class IsLoggedInInjection(override val script: String, private val sessionStateRepository: SessionStateRepository) :
    JsInjection {
    /**
     * Reset by every recognised result and by each Start run.
     */
    private var failedAttempts = 0

    override val resultHandler: (String, InjectionRunner) -> Unit = ResultHandler()

    inner class ResultHandler : (String, InjectionRunner) -> Unit {
        override fun invoke(result: String, runner: InjectionRunner) {
            ConfigLogger.cmLog("IsLoggedInInjection - result is $result")
            // Double quotes are removed so that a quoted result still matches the plain words.
            when (result.replace("\"", "")) {
                "isNotLoggedIn" -> {
                    failedAttempts = 0
                    sessionStateRepository.setLoggedIn(false)
                }

                "isLoggedIn" -> {
                    failedAttempts = 0
                    sessionStateRepository.setLoggedIn(true)
                }

                "loginError" -> {
                    failedAttempts = 0
                    sessionStateRepository.notifyLoginFailed()
                }

                else -> {
                    failedAttempts++
                }
            }

            // The threshold is the session timeout times ten, so 15.0 gives 150. The equality test
            // reports failure only once, when the count reaches that value.
            val glitchToleranceAttempts = (sessionStateRepository.getSessionTimeout() * 1000 / 100).toInt()
            if (failedAttempts == glitchToleranceAttempts)
                sessionStateRepository.notifyLoginFailed()
        }
    }

    override fun shouldBeCalled(url: String, type: JsInjection.RunType): Boolean {
        if (type == JsInjection.RunType.Start)
            failedAttempts = 0
        return type == JsInjection.RunType.Continuous
    }
}
