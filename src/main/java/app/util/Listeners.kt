package app.util

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** Notifies each listener in turn, on a snapshot, so a listener may remove itself meanwhile. */
inline fun <T> forEachListener(listeners: Iterable<T>, action: (T) -> Unit) {
    // The toList() copy means a listener that removes itself does not disturb this loop over the
    // source list.
    for (listener in listeners.toList()) action(listener)
}

/** The Koin parameters of the per-section definitions: the section id. */
fun sectionParameters(sectionId: Int): ParametersHolder = parametersOf(sectionId)
