package scripting

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import app.events.RunScriptEvent
import app.events.SectionEvent

/** Runs [script] in the section's page; [resultHandler] gets the script's result and the section. */
@Suppress("FunctionName")
fun ScriptEvaluation(script: String, resultHandler: (String, InjectionRunner) -> Unit): SectionEvent =
    RunScriptEvent(script, resultHandler)
