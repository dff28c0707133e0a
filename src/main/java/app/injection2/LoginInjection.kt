/*
 * Offers biometric-gated login on a page when stored login info exists. The first End event moves
 * state from 1 to 2, and Continuous polls then run defaultScript. A result other than "null"
 * starts the prompt and sets state 3. LoginBiometricCallback runs shot and, if a follow-up script
 * exists, sets state 4. fallbackScript then runs, and its result triggers fallbackShot before
 * state returns to 1. Unlike BiometricInjection, the script getter reads state without changing
 * it.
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
 * js重要信息注入管理器（登录）
 */
class LoginInjection(
    private val defaultScript: String,
    val fallbackScript: String?,
    val shot: JsInjectionSingleShot,
    val fallbackShot: JsInjectionSingleShot?,
    private val loginInfoRepository: LoginInfoRepository,
    private val biometricsManager: BiometricsManager,
    private val biometricsRequired: Boolean
) : JsInjection {

    /**
     * 状态判断
     * 1：等待登录页面loaded
     * 2：等待登录页js执行loaded
     * 3：等待生物识别结果
     * 4：等待后续页面js执行loaded
     */
    var state = 1
    private var pageLoaded = false
    private var loggedIn = false

    override val script: String
        get() = when (state) {
            2 -> defaultScript
            4 -> fallbackScript ?: ""
            else -> ""
        }

    override fun shouldBeCalled(url: String, type: RunType): Boolean {
        if (type == RunType.Start) pageLoaded = false // 开始加载页面先给false

        // 页面已经加载，此时可以判断一下是否已经登录，修改页面状态
        if (type == RunType.End) {
            pageLoaded = true
            if (state == 1) state = 2
            // Login info is re-checked only on End, so polls use the value from the last completed
            // load.
            loggedIn = this.loginInfoRepository.hasLoginInfo()
        }

        // Capture enabled without biometricsRequired blocks this flow, the same rule
        // BiometricInjection uses.
        return pageLoaded && (state == 2 || state == 4) &&
                !(loginInfoRepository.isCaptureEnabled() && !biometricsRequired) && loggedIn &&
                type == RunType.Continuous
    }


    /**
     * 页面js脚本执行后，判断是否调用生物识别
     */
    override val resultHandler: (String, InjectionRunner) -> Unit = { str, runner ->
        if (CollectionUtils.normalize(str) != "null") {
            if (state == 2) {
                state = 3
                biometricsManager.authenticate(LoginBiometricCallback(runner, this))
            } else if (state == 4) {
                //生物识别结束
                runner.run(fallbackShot!!)
                state = 1
            }
        }
    }
}
