/*
 * Adds no members to NamedJsInterface and only gives it an injection-specific type name.
 */
package ai.meldavex.mobile.framework.js.interfaces;

public interface JsInterfaceInjection extends NamedJsInterface {
}
