/*
 * Evaluates the scripts matched for a page URL and run type in the host's web view, but only while
 * the experimental flags enable injections. Injections with their own result handler are evaluated
 * one by one; the rest are merged into a single script.
 */
package app.bridge

import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.EmptyResultHandler
import app.injection.InjectionSource
import db.ScriptHost

class ScriptInjector(val injections: InjectionSource) {

    var scriptHost: ScriptHost? = null

    fun inject(pageUrl: String, runType: JsInjection.RunType) {
        if (!ExperimentalFlags.get().injectionsAreEnabled) return
        var combined = ""
        val standalone = mutableListOf<JsInjection>()
        val matched = injections.get(pageUrl, runType)

        for (injection in matched) {
            if (injection.resultHandler != EmptyResultHandler) {
                standalone.add(injection)
            } else {
                // Each merged part gets its own try/catch tagged with its index in the full list,
                // so one throwing part doesn't stop the others. For example, parts at indexes 2
                // and 5 log "Error in script 2" or "Error in script 5".
                val idx = injections.all.indexOf(injection)
                combined +=
                    "try{${injection.script}}catch(e){ " +
                            "console.log('Error in script $idx'); " +
                            "console.log(e); }"
            }
        }

        if (combined.length > 0) {
            standalone.add(CombinedInjection(combined))
        }

        // With no host set, the collected scripts are discarded.
        val host = scriptHost ?: return
        for (injection in standalone) {
            host.webView.injectionRunner.evaluate(injection.script, injection.resultHandler)
        }
    }

    private class CombinedInjection(
        override val script: String
    ) : JsInjection {

        override fun shouldBeCalled(url: String, type: JsInjection.RunType): Boolean = true

        override val resultHandler: (String, InjectionRunner) -> Unit
            get() = EmptyResultHandler
    }
}
