package ai.meldavex.mobile.framework.baseapp.plugins.urlredirect

import ai.meldavex.mobile.framework.js.injections.JsInjectionContinuous

/** The Kotlin side of [RedirectionHelper], so implementers can declare `override val redirectionInjection`. */
interface RedirectionSource {
    /** The continuous injection that reports the page's URL. */
    val redirectionInjection: JsInjectionContinuous
}
