/*
 * Watches each page load while capture is enabled and runs script until it returns something other
 * than empty or "null". It then runs shot once and stops for the rest of that page. Every Start
 * event resets handled and pageLoaded, so each navigation gets one injection.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import app.login.session.LoginInfoRepository
import util.CollectionUtils

/**
 * js重要信息注入管理器（登录）
 */
class LoginInfoInjection(
    override val script: String,
    shot: JsInjectionSingleShot,
    private val loginInfoRepository: LoginInfoRepository
) : JsInjection {

    private var pageLoaded = false
    private var handled = false

    override fun shouldBeCalled(url: String, type: RunType): Boolean {
        if (!loginInfoRepository.isCaptureEnabled()) return false
        // 开始加载页面先给false
        if (type == RunType.Start) {
            handled = false
            pageLoaded = false
        }
        // 页面已经加载
        if (type == RunType.End) {
            pageLoaded = true
        }

        if (handled) return false
        // Continuous polls count only after End has been seen on this page; End itself triggers
        // one attempt unless the page is already handled.
        if (type == RunType.Continuous && pageLoaded) return true
        if (type == RunType.End) return true
        return false
    }

    /**
     * 页面js脚本执行后，读取到信息则执行注入
     */
    override val resultHandler: (String, InjectionRunner) -> Unit = jsHandler@{ str, runner ->
        val result = CollectionUtils.normalize(str)
        if (result == "" || result == "null") return@jsHandler
        // 读取到信息，执行注入并标记已处理
        runner.run(shot)
        handled = true
    }
}
