/*
 * Runs a script only on the Start or End run chosen at construction, and only for matching URLs.
 */
package ai.meldavex.mobile.framework.js.injections

class JsInjectionOneTime(
    override val script: String,
    private val type: Type,
    private val urlPattern: Regex = EmptyUrlPattern,
    override val resultHandler: InjectionResultHandler = EmptyResultHandler
) : JsInjection {
    /**
     * The parameter shadows the field, so this.type is the constructor's choice; Continuous runs
     * never qualify.
     */
    override fun shouldBeCalled(url: String, type: JsInjection.RunType) = when (type) {
        JsInjection.RunType.Start -> this.type == Type.Start
        JsInjection.RunType.End -> this.type == Type.End
        else -> false
    } && urlPattern.containsMatchIn(url)

    enum class Type { Start, End }
}
