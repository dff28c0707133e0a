package ai.meldavex.mobile.framework.js.injections

/** Receives the asynchronous result of an injection run and a runner for further injections. */
typealias InjectionResultHandler = (String, InjectionRunner) -> Unit

/** The Kotlin side of [JsInjection], so implementations can declare `override val`. */
interface ScriptedInjection {
    /** The script run within the web view. */
    val script: String

    /** Receives the script's result and a runner that can run further injections. */
    val resultHandler: InjectionResultHandler
}

/** The Kotlin side of [ScriptSourceDelegate]. */
interface ScriptSource {
    val script: String
}
