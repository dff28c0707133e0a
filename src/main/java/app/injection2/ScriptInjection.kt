/*
 * Runs script on every event and runs shot each time the result is not "null", keeping no state
 * between calls.
 */
package app.injection2

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import util.CollectionUtils

/**
 * 执行任意脚本
 */
class ScriptInjection(
    override val script: String,
    shot: JsInjectionSingleShot
) : JsInjection {
    override val resultHandler: (String, InjectionRunner) -> Unit = jsHandler@ { str, runner ->
        if (CollectionUtils.normalize(str) == "null") return@jsHandler
        // Nothing limits repeats here, so every poll that returns a value runs shot again.
        runner.run(shot)
    }

    override fun shouldBeCalled(url: String, type: RunType): Boolean = true
}
