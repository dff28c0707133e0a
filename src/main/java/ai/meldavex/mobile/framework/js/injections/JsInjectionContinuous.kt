/*
 * Describes a script that is eligible on every Continuous run whose URL matches the pattern, which
 * by default accepts any URL.
 */
package ai.meldavex.mobile.framework.js.injections

class JsInjectionContinuous(
    override val script: String,
    private val urlPattern: Regex = EmptyUrlPattern,
    private val result: InjectionResultHandler = EmptyResultHandler
) : JsInjection {
    override val resultHandler: InjectionResultHandler
        get() = result

    override fun shouldBeCalled(url: String, type: JsInjection.RunType) =
        type == JsInjection.RunType.Continuous && urlPattern.containsMatchIn(url)
}
