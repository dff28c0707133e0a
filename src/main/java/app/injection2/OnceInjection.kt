/*
 * Runs shot at most once per page load, the first time script returns a result other than "null".
 * A Start event clears triggered so that the next load can trigger again.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import util.CollectionUtils

/**
 * 执行一次性脚本
 */
class OnceInjection(
    override val script: String,
    shot: JsInjectionSingleShot
) : JsInjection {
    private var triggered = false
    override val resultHandler: (String, InjectionRunner) -> Unit = jsHandler@ { str, runner ->
        if (CollectionUtils.normalize(str) == "null") return@jsHandler
        if (!triggered) {
            triggered = true
            runner.run(shot)
        }
    }

    override fun shouldBeCalled(url: String, type: RunType): Boolean {
        if (type == RunType.Start) triggered = false
        // Once triggered, further calls on this page are skipped until the next Start.
        return !triggered
    }
}
