package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection

/**
 * One injection source gathered from several others (core, config, activity and plugin injections),
 * for a web view that is not a section's, such as the background logged-in check.
 */
open class CompositeInjectionSource private constructor(private val source: InjectionSource) :
    InjectionSource by source {

    /** Collects the injections; it is the source itself, in the order added. */
    class Builder : CompositeInjectionSource(InjectionRegistry().getBucket(0)) {
        fun add(injection: JsInjection) = apply { addInjection(injection) }

        fun addAll(injections: List<JsInjection>) = apply { addInjections(injections) }

        fun build(): CompositeInjectionSource = this
    }
}
