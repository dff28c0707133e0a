/*
 * Adds no members and only gives ScriptSource a delegate-specific type name.
 */
package ai.meldavex.mobile.framework.js.injections;

public interface ScriptSourceDelegate extends ScriptSource {
}
