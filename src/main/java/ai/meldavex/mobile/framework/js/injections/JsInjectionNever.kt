/*
 * A placeholder injection: shouldBeCalled always returns false, and reading its script or handler
 * throws, so callers must check eligibility first.
 */
package ai.meldavex.mobile.framework.js.injections

object JsInjectionNever : JsInjection {
    override val script: String
        get() = throw UnsupportedOperationException("Should have never been called!")

    override fun shouldBeCalled(url: String, type: JsInjection.RunType) = false

    override val resultHandler: InjectionResultHandler
        get() = throw UnsupportedOperationException("Should have never been called!")
}
