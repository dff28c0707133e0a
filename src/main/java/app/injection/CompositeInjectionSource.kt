package app.injection

/**
 * One injection source gathered from several others (core, config, activity and plugin injections),
 * for a web view that is not a section's, such as the background logged-in check.
 */
open class CompositeInjectionSource private constructor(private val source: InjectionSource) :
    InjectionSource by source {

    /** Collects the injections (add, addAll); it is the source itself, in the order added. */
    class Builder : CompositeInjectionSource(InjectionRegistry.InjectionBucket()) {
        /**
         * Returns the builder itself, so injections added after build still reach the built
         * source.
         */
        fun build(): CompositeInjectionSource = this
    }
}
