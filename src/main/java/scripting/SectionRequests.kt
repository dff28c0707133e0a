package scripting

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import app.events.RunScriptEvent
import app.events.SectionEvent
import app.events.SectionEventHandler

/** A request a navbar or floating button hands to its section (run a script, scan, share, plugin action). */
typealias DownloadDelegateAdapterA = SectionEvent

/** The section that carries out a button's requests. */
typealias DownloadDelegateAdapterB = SectionEventHandler

/** Runs [script] in the section's page; [resultHandler] gets the script's result and the section. */
@Suppress("FunctionName")
fun ScriptEvaluation(script: String, resultHandler: (String, InjectionRunner) -> Unit): SectionEvent =
    RunScriptEvent(script, resultHandler)
