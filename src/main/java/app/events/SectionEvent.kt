package app.events

import ai.meldavex.mobile.framework.js.injections.InjectionResultHandler

/** A request a section feature (navbar or floating button) sends to its section. */
interface SectionEvent

/** Evaluates [script] in the section's page and hands the result to [resultHandler] (toggle actions, button state scripts). */
class RunScriptEvent(val script: String, val resultHandler: InjectionResultHandler) : SectionEvent

/** Starts a barcode scan; the scanned value replaces `%@` in [urlPattern], and that URL is loaded. */
class BarcodeScanEvent(val urlPattern: String) : SectionEvent

/** Shares the section's current URL. */
object ShareUrlEvent : SectionEvent

/** Goes back in the section, as the back action of a button. */
object BackEvent : SectionEvent

/** Hands [payload] to the plugin whose id is [name]. */
class PluginEvent(val name: String, val payload: String) : SectionEvent

/** Receives the events of a section's features. */
interface SectionEventHandler {
    /**
     * The one method to implement; dispatch only forwards to it.
     */
    fun handleEvent(event: SectionEvent)

    /**
     * Overriding dispatch alone does not change what handleEvent does for callers that use it
     * directly.
     */
    fun dispatch(event: SectionEvent) = handleEvent(event)
}
