package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.build.plugin.tracking.grow.utils.removeJsResultQuotes
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.WebSectionController

/**
 * Gives the SDK the user id that the configured script reads from the page, and takes it back on
 * logout.
 */
class UserController(
    private val configuration: PluginTrackingGrow,
    private val growSDKWrapper: GrowSDKWrapper
) {
    /**
     * A blank script counts as no script.
     */
    fun hasUserId(): Boolean = !configuration.userIdScript.isNullOrBlank()

    /** Each page loaded in the section evaluates the script; an empty or null result is no id. */
    fun processUserId(controller: WebSectionController) {
        val script = configuration.userIdScript
        if (script.isNullOrBlank()) return
        controller.addInjection(JsInjectionTyped(script, JsInjection.RunType.End) { result, _ ->
            val userId = result.removeJsResultQuotes()
            // The text "null" is the page's null or undefined result, so it is no id and leaves
            // the current one unchanged.
            if (userId.isNotEmpty() && userId != "null") growSDKWrapper.setUserId(userId)
        })
    }

    fun resetUserId() {
        // Null takes the user id back from the SDK.
        growSDKWrapper.setUserId(null)
    }
}
