/*
 * Holds at most one running Firebase Performance trace under a fixed tag: safeStart starts one
 * only when none is held, and safeStop stops and clears it so a later safeStart begins a fresh
 * trace.
 */
package ai.meldavex.allianz.plugins.performancemonitoring

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

class TraceWrapper(val tag: String) {

    private var trace: Trace? = null

    companion object {
        fun lazyWith(tag: String): Lazy<TraceWrapper> = lazy { TraceWrapper(tag) }
    }

    fun safeStart() {
        if (trace == null) {
            trace = FirebasePerformance.getInstance().newTrace(tag).apply { start() }
        }
    }

    fun putAttr(key: String, value: String) {
        // Does nothing when no trace is held.
        trace?.putAttribute(key, value)
    }

    fun safeStop() {
        trace?.stop()
        trace = null
    }

}
