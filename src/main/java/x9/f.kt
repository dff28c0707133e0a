package x9

/** The name under which the blank login section imports Kotlin's NotImplementedError. */
typealias f = kotlin.NotImplementedError
