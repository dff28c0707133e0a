package ai.meldavex.mobile.framework.js.interfaces

/** The Kotlin side of [JsInterfaceInjection], so implementations can declare `override val name`. */
interface NamedJsInterface {
    /** The name under which the interface is passed into the web view; unique among the injected interfaces. */
    val name: String
}
