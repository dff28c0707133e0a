package ai.meldavex.allianz.plugins.filemanagement.js

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface

/**
 * The page's way back for blob downloads: the script of BasicScripts calls onResult with
 * `{"base64": <data URL>, "downloadInfo": <DownloadInfo as JSON>}`.
 */
class FileDownloadJsInterface : JsInterfaceInjection {

    /**
     * Empty by default: a result arriving before a handler is set is dropped.
     */
    var onResult: (String) -> Unit = {}

    override val name = NAME

    /**
     * WebView calls this on its own background thread, not the main thread.
     */
    @JavascriptInterface
    fun onResult(json: String) = onResult.invoke(json)

    companion object {
        const val NAME = "FileDownloadJsInterface"
    }
}
