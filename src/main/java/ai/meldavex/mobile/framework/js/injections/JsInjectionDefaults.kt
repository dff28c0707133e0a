package ai.meldavex.mobile.framework.js.injections

/** The lower-case names some callers import for [EmptyResultHandler] and [EmptyUrlPattern]. */
val emptyResultHandler: InjectionResultHandler
    get() = EmptyResultHandler

val emptyUrlPattern: Regex
    get() = EmptyUrlPattern
