/*
 * Runs a script on any URL and run type until a result comes back. The exposed resultHandler is a
 * fresh wrapper that sets wasCalled before passing the output on to the stored handler. Because of
 * this, shouldBeCalled turns false only after a result arrives, and a run that never reports stays
 * eligible. The equality and hash both include wasCalled, so they change after the first result.
 */
package ai.meldavex.mobile.framework.js.injections

class JsInjectionSingleShot(
    private val scriptSource: ScriptSourceDelegate,
    resultHandler: InjectionResultHandler = EmptyResultHandler
) : JsInjection {
    constructor(script: String, result: InjectionResultHandler = EmptyResultHandler) : this(
        scriptSource = StaticScriptSourceDelegate(script),
        resultHandler = result
    )

    private val handler: InjectionResultHandler = resultHandler

    private var wasCalled = false
    override fun shouldBeCalled(url: String, type: JsInjection.RunType) = !wasCalled

    /**
     * The script is read through the delegate's property on each access, not stored here.
     */
    override val script: String by scriptSource::script

    // Marks the injection as used once its result comes back
    override val resultHandler: InjectionResultHandler
        get() = { output, runner ->
            wasCalled = true
            handler(output, runner)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JsInjectionSingleShot

        if (scriptSource != other.scriptSource) return false
        if (handler != other.handler) return false
        if (wasCalled != other.wasCalled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scriptSource.hashCode()
        result = 31 * result + handler.hashCode()
        result = 31 * result + wasCalled.hashCode()
        return result
    }
}
