/*
 * Runs the one JsInjectionSingleShot handed to it and returns nothing.
 */
package ai.meldavex.mobile.framework.js.injections;

public interface InjectionRunner {
    void run(JsInjectionSingleShot injection);
}
