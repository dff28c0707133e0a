/*
 * Turns a script's result into a cart count: the handler reads the normalized result as an
 * integer, using 0 when it is not a number, and stores it under counterId. It runs only on
 * Continuous passes.
 */
package app.injection

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import app.framework.core.CartRepository
import app.framework.core.updateCount
import common.normalizeJsResult
import strings.escapeForJsAlert

class CounterInjection(
    counterId: String,
    script: String,
    cartRepository: CartRepository
) : JsInjection {

    private val scriptSource = script
    private var active = true

    override val script: String get() = scriptSource
    override val resultHandler: (String, InjectionRunner) -> Unit = { result, _ ->
        cartRepository.updateCount(
            result.normalizeJsResult().toIntOrNull() ?: 0, counterId
        )
    }

    override fun shouldBeCalled(url: String, type: RunType): Boolean {
        // A Start pass pauses the injection and an End pass resumes it. Because active begins as
        // true, Continuous passes before any Start also run.
        if (type == RunType.Start) active = false
        if (type == RunType.End) active = true

        return active && type == RunType.Continuous
    }
}
