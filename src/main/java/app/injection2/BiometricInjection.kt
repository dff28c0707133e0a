/*
 * Runs a biometric-gated script flow for one request id, tracked by the numbered state field.
 * shouldBeCalled arms the flow when BiometricsStarter reports this id. The script getter hands out
 * defaultScript, or fallbackScript after a successful prompt, and advances state each time it is
 * read. resultHandler starts the prompt when the detection result is not "null", or runs
 * fallbackShot after the follow-up result. BiometricFlowCallback writes the prompt outcome back
 * into state, so every step reads and writes that one field.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import app.login.session.LoginInfoRepository
import biometrics.BiometricsManager
import util.CollectionUtils

/**
 * 生物识别注入
 */
class BiometricInjection(
    private val biometricId: Int,
    private val biometricsStarter: BiometricsStarter,
    private val defaultScript: String,
    val fallbackScript: String?,
    val shot: JsInjectionSingleShot,
    val fallbackShot: JsInjectionSingleShot?,
    private val loginInfoRpository: LoginInfoRepository,
    private val biometricsManager: BiometricsManager,
    private val biometricsRequired: Boolean
) : JsInjection {

    /**
     * 状态
     * 1：空闲
     * 2：即将执行检测脚本
     * 3：等待检测脚本结果 -> 1：无结果，4：调用生物识别
     * 4：等待生物识别结果 -> 1：结束，5：识别成功
     * 5：生物识别成功，即将执行后续脚本
     * 6：已执行后续脚本，等待结果后执行注入脚本
     */
    var state = 1

    override val script: String
        get() {
            return if (state == 5 && fallbackScript != null) {
                state = 6
                fallbackScript
            } else {
                state = 3
                defaultScript
            }
        }

    override fun shouldBeCalled(url: String, type: RunType): Boolean {
        if (biometricsStarter.pendingRequestId() == biometricId) {
            // 生物识别开始
            biometricsStarter.consumeRequest()
            // A request that arrives while a flow is under way is still consumed, but it does not
            // restart that flow.
            if (state == 1) state = 2
        }
        if (state == 2 || state == 5) {
            // The flow is blocked when capture is enabled and biometrics are not required;
            // otherwise it needs stored login info to run.
            if (!(loginInfoRpository.isCaptureEnabled() && !biometricsRequired) && loginInfoRpository.hasLoginInfo()) return true
        }
        return false
    }

    override val resultHandler: (String, InjectionRunner) -> Unit
        get() = { str, runner ->
            if (CollectionUtils.normalize(str) == "null") {
                // 脚本无结果，回到空闲
                if (state == 3 || state == 6) state = 1
            } else if (state == 3) {
                //执行生物识别
                state = 4
                biometricsManager.authenticate(BiometricFlowCallback(runner, this))
            } else if (state == 6) {
                //生物识别结束
                runner.run(fallbackShot!!)
                state = 1
            }
        }
}
