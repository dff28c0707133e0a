/*
 * Shared defaults: a result handler that ignores its output and a pattern matching any line.
 */
@file:JvmName("JsInjectionKt")

package ai.meldavex.mobile.framework.js.injections

import androidx.annotation.Keep

@Keep
val EmptyResultHandler: InjectionResultHandler = { _: String, _: InjectionRunner -> }

@Keep
val EmptyUrlPattern = Regex("^.*$")
