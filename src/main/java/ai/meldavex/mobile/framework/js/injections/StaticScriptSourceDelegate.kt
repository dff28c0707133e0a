/*
 * Supplies a fixed script string, and its equality and hash depend only on that string, so equal
 * strings give equal sources.
 */
package ai.meldavex.mobile.framework.js.injections

internal class StaticScriptSourceDelegate(
    override val script: String
) : ScriptSourceDelegate {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StaticScriptSourceDelegate) return false

        if (script != other.script) return false

        return true
    }

    override fun hashCode(): Int {
        return script.hashCode()
    }
}
