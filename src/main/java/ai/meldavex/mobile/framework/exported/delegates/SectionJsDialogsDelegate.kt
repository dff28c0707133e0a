/*
 * Open hooks for JavaScript alert, confirm and prompt dialogs. Each returns false by default, and
 * a subclass overrides only the dialogs it wants to take over.
 */
package ai.meldavex.mobile.framework.exported.delegates

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView

open class SectionJsDialogsDelegate {
    
    open fun shouldOverrideJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ) = false
    
    open fun shouldOverrideJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ) = false
    
    /**
     * Unlike the other two hooks, prompt also gets the page's default value and a JsPromptResult
     * that can carry an answer.
     */
    open fun shouldOverrideJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult
    ) = false
}
