package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection

/**
 * One bucket of JS injections (a section's, or -1 for all sections); the web view asks it which
 * injections match a page URL and run type.
 */
interface InjectionSource {
    val all: List<JsInjection>

    fun addInjection(injection: JsInjection)

    fun addInjections(injections: List<JsInjection>)

    /**
     * The injections to run for a page load of url at runType.
     */
    fun filterInjections(url: String, runType: JsInjection.RunType): List<JsInjection>

    // The names the callers use.
    fun get(url: String, runType: JsInjection.RunType): List<JsInjection> = filterInjections(url, runType)

    fun add(injection: JsInjection) = addInjection(injection)

    fun addAll(injections: List<JsInjection>) = addInjections(injections)

    /**
     * Calls addInjections, like addAll: it adds to the bucket.
     */
    fun data(injections: List<JsInjection>) = addInjections(injections)
}

/**
 * The extension form of all, for callers that import getAll. The app.section package has its own
 * copy.
 */
fun InjectionSource.getAll(): List<JsInjection> = all
