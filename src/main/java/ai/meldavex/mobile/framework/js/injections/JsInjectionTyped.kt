/*
 * Runs a script on exactly one chosen run type for URLs matching the pattern. The script comes
 * from a delegate, and the secondary constructor wraps a plain string in
 * StaticScriptSourceDelegate. Equality compares the pattern by its source text, so two Regex
 * objects built from the same string count as equal, and their options are ignored.
 */
package ai.meldavex.mobile.framework.js.injections

class JsInjectionTyped(
    private val scriptSource: ScriptSourceDelegate,
    private val type: JsInjection.RunType,
    private val urlPattern: Regex = EmptyUrlPattern,
    override val resultHandler: InjectionResultHandler = EmptyResultHandler
) : JsInjection {
    constructor(
        script: String,
        type: JsInjection.RunType,
        urlPattern: Regex = EmptyUrlPattern,
        resultHandler: InjectionResultHandler = EmptyResultHandler
    ) : this(StaticScriptSourceDelegate(script), type, urlPattern, resultHandler)

    /**
     * The script is read through the delegate on each access.
     */
    override val script: String by scriptSource::script

    /**
     * The parameter shadows the field, so this.type is the configured run type.
     */
    override fun shouldBeCalled(url: String, type: JsInjection.RunType) =
        type == this.type && urlPattern.containsMatchIn(url)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JsInjectionTyped

        if (scriptSource != other.scriptSource) return false
        if (type != other.type) return false
        if (urlPattern.pattern != other.urlPattern.pattern) return false
        if (resultHandler != other.resultHandler) return false

        return true
    }

    /**
     * Hashes the same fields that equals compares, using the pattern text, so equal injections get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = scriptSource.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + urlPattern.pattern.hashCode()
        result = 31 * result + resultHandler.hashCode()
        return result
    }
}
