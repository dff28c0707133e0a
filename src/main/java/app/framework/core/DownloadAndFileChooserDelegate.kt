/*
 * Routes WebView file-download and file-chooser callbacks to the main screen presenter, which it
 * reaches through holders supplied by the two setters. A download returns true when some delegate
 * claims it, and false when no presenter is set. File chooser requests go to the presenter's view.
 * The setters must run before the callbacks, or nothing is handled.
 */
package app.framework.core

import ai.meldavex.mobile.framework.MainScreenPresenter
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.bridge.FileChooserHolder
import app.bridge.PresenterHolder
import core.WebViewCallbacks

internal class DownloadAndFileChooserDelegate : WebViewCallbacks {
    private var presenterHolder: PresenterHolder? = null
    private var fileChooserHolder: FileChooserHolder? = null

    // Asks the user-defined delegate first, then the page host, then the default delegate.
    override fun handleFileDownload(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ): Boolean {
        val presenter = presenterHolder?.presenter as MainScreenPresenter?
        if (presenter != null) {
            // The null-safe call with == true treats a missing user delegate as declining, and ||
            // short-circuits, so later delegates are never asked once one returns true.
            return presenter.view.getUserDefinedFileDownloadDelegate()?.shouldOverrideFileDownload(url, userAgent, contentDisposition, mimetype, contentLength) == true ||
                    presenter.pageHost.shouldOverrideFileDownload(url, userAgent, contentDisposition, mimetype, contentLength) ||
                    presenter.view.getDefaultFileDownloadDelegate().shouldOverrideFileDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        } else {
            return false
        }
    }

    override fun openFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        // Without a holder the request is dropped and filePathCallback is never called.
        val holder = fileChooserHolder ?: return
        (holder.presenter as MainScreenPresenter).view.requestFileUpload(filePathCallback, fileChooserParams)
    }


    override fun setFileChooserHolder(holder: FileChooserHolder?) {
        this.fileChooserHolder = holder
    }

    override fun setPresenterHolder(holder: PresenterHolder?) {
        this.presenterHolder = holder
    }
}
