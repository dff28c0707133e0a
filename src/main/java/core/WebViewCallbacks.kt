package core

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.bridge.FileChooserHolder
import app.bridge.PresenterHolder

/**
 * What every CustomizableWebView hands to the app: file downloads and file choosers
 * (implemented by DownloadAndFileChooserDelegate). The presenter attaches itself through the
 * holders.
 */
interface WebViewCallbacks {
    /** True when a delegate took the download over. */
    fun handleFileDownload(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ): Boolean

    /**
     * The WebView opens no further chooser until filePathCallback gets a value, which may be null
     * when cancelled.
     */
    fun openFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    )

    fun setFileChooserHolder(holder: FileChooserHolder?)

    fun setPresenterHolder(holder: PresenterHolder?)

    // The names the web view and the presenter use.
    fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long): Boolean =
        handleFileDownload(url, userAgent, contentDisposition, mimetype, contentLength)

    /**
     * These defaults forward to the abstract members, so an implementation supplies only those.
     * Overriding an alias would bypass its own implementation.
     */
    fun showFileChooser(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams) =
        openFileChooser(filePathCallback, fileChooserParams)

    fun setContentListener(holder: PresenterHolder?) = setPresenterHolder(holder)

    fun setDialogListener(holder: FileChooserHolder?) = setFileChooserHolder(holder)
}
