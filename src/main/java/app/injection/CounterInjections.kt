package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.config.ConfigSection
import app.framework.core.CartRepository

/** One [CounterInjection] per counter collector of the section, each feeding its counter. */
fun ConfigSection.counterInjections(cartRepository: CartRepository): List<JsInjection> =
    counterCollectors.map { CounterInjection(it.counterId, it.script, cartRepository) }
