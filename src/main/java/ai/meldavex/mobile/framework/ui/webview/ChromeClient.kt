/*
 * Wires a CustomizableWebView's chrome-client events to the delegates and listeners set on that
 * view, read through CustomizableWebView's companion accessors. When no delegate handles an event,
 * it falls back to built-in behaviour, mostly an AlertDialog. JavaScript alert, confirm and prompt
 * give the view's dialog delegate the first chance, and otherwise resolve the JsResult through the
 * companion helpers. A page that opens a new window gets a child CustomizableWebView, whose
 * downloads, URL overrides and first real page start are reported to the owning view's page
 * controller. Because the accessors are read on each event, delegates set after construction apply
 * from the next event.
 */
package ai.meldavex.mobile.framework.ui.webview

import ai.meldavex.mobile.framework.R
import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import bridge.LocationPermissionCallback
import logging.ConfigLogger
import webpage.PageStateListener

/**
 * Holds only the owning view; every decision reads that view's current delegates and controller.
 */
internal class ChromeClient(private val webView: CustomizableWebView) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // Answers window.open and similar requests. The child is first announced through
        // newWindowCreatedListener, then given to WebView through the message's transport. The
        // transport must hold the child before sendToTarget, and returning true tells WebView a
        // window was supplied.
        val hiddenWebView = createHiddenWebView()
        CustomizableWebView.pageControllerOf(webView).newWindowCreatedListener?.invoke(
            hiddenWebView)
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = hiddenWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // A null callback leaves nothing to answer, so no request is made; a null origin is passed
        // on as an empty string.
        if (callback != null) {
            CustomizableWebView.locationDelegateOf(webView)?.requestLocationPermission(
                LocationPermissionCallback(origin ?: "", callback)
            )
        }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ): Boolean {
        // The delegate gets the first chance; when it returns true, it owns result and must
        // confirm or cancel it itself.
        if (CustomizableWebView.jsDialogDelegateOf(webView).shouldOverrideJsAlert(view, url,
                message, result)) {
            return true
        }

        // Otherwise a one-button dialog is shown: OK confirms, and any cancel of the dialog
        // cancels, so alert() returns either way.
        AlertDialog.Builder(webView.context).apply {
            setMessage(message)
            setPositiveButton(R.string.js_positive) { di, which -> confirmResultDialog(result, di, which) }
            setOnCancelListener { di -> cancelResultDialog(result, di) }
        }.show()

        // Returning true tells WebView this client shows the dialog and will resolve result.
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ): Boolean {
        if (CustomizableWebView.jsDialogDelegateOf(webView).shouldOverrideJsConfirm(view, url,
                message, result)) {
            return true
        }

        // OK makes confirm() return true, while the negative button and any cancel make it return
        // false, so each way out resolves result.
        AlertDialog.Builder(webView.context).apply {
            setMessage(message)
            setPositiveButton(R.string.js_positive) { di, which -> confirmResult(result, di, which) }
            setNegativeButton(R.string.js_negative) { di, which -> cancelResultButton(result, di, which) }
            setOnCancelListener { di -> cancelResult(result, di) }
        }.show()

        return true
    }

    @SuppressLint("InflateParams")
    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        if (CustomizableWebView.jsDialogDelegateOf(webView).shouldOverrideJsPrompt(view, url,
                message, defaultValue, result)) {
            return true
        }

        // Inflated with no parent because AlertDialog supplies the container; the InflateParams
        // suppression covers this.
        val dialogView = LayoutInflater.from(webView.context).inflate(R.layout.dialog_prompt, null)

        dialogView.findViewById<TextView>(R.id.message).text = message
        // A null default value leaves the field empty.
        dialogView.findViewById<EditText>(R.id.value).setText(defaultValue ?: "")

        AlertDialog.Builder(webView.getContext()).apply {
            setView(dialogView)
            // The entered text is read when OK is pressed and becomes prompt()'s return value; the
            // negative button and cancel make prompt() return null.
            setPositiveButton(R.string.js_positive) { di, which ->
                confirmPrompt(result, dialogView, di, which)
            }
            setNegativeButton(R.string.js_negative) { di, which ->
                cancelPromptButton(result, di, which)
            }
            setOnCancelListener { di -> cancelPrompt(result, di) }
        }.show()


        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Reports the view's current URL, or an empty string before it has one, with the 0 to 100
        // progress WebView gives.
        CustomizableWebView.pageControllerOf(webView)
            .pageStateListener?.onPageProgress(view.url ?: "", newProgress)

    }

    /**
     * Builds the view that receives a page-opened window. Its own constructor already configures
     * it; the steps below tie its events to the owning view.
     */
    private fun createHiddenWebView(): CustomizableWebView {
        val view = CustomizableWebView(webView.context)
        // Downloads in the child go through the owner's callbacks and page controller, so they are
        // reported like downloads from the owning view.
        view.setDownloadListener(DownloadListener { url, userAgent,
         contentDisposition, mimetype, contentLength ->
            handleChildDownload(
                webView,
                url,
                userAgent,
                contentDisposition,
                mimetype,
                contentLength
            )
        })
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // Copies the owner's current user agent, including any prefix or suffix added so far.
        view.settings.userAgentString = webView.settings.userAgentString
        // With multiple windows off, WebView does not ask the child to open further windows
        // through onCreateWindow.
        view.supportsOpeningNewWindows = false

        view.setCustomPageStateListener(object : PageStateListener {
            override fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?) {}
            override fun onHttpError(errorResponse: WebResourceResponse) {}
            override fun onPageNetworkError(error: PageLoadingError) {}
            override fun onPageSslError(error: SslError, handler: SslErrorHandler) {}
            override fun onPageFinished(url: String) {}
            override fun onPageProgress(url: String, progress: Int) {}

            // Makes newWindowListener fire at most once per child. Example: a window opened with
            // an empty URL first starts about:blank, which is skipped, and then starts the target
            // URL, which is reported with the child view. Later navigations in the child are only
            // logged.
            var started = false
            override fun onPageStarted(url: String) {
                ConfigLogger.log("URL is $url")
                if (!started && url != "about:blank") {
                    started = true
                    CustomizableWebView.pageControllerOf(webView).newWindowListener?.invoke(
                        url, view)
                }
            }
        })

        // URL overriding in the child defers to the owner's callback; with none set, false lets
        // the child load the URL.
        view.setCustomShouldOverrideUrl { request ->
            CustomizableWebView.pageControllerOf(webView)
                .shouldOverrideUrl?.invoke(request) ?: false
        }

        return view
    }

    /**
     * Returns a new 10 by 10 ARGB_8888 bitmap instead of the base class's null, as the placeholder
     * shown before a video plays.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onCloseWindow(window: WebView?) {
        // Runs the owner's close delegate when one is set; the base behaviour runs only when none
        // is set.
        CustomizableWebView.closeWindowDelegateOf(webView)?.invoke() ?: super.onCloseWindow(window)
    }

    override fun onHideCustomView() {
        // Without a custom view delegate, the base behaviour runs.
        CustomizableWebView.customViewDelegateOf(webView)?.onHideCustomView() ?:
        super.onHideCustomView()
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Shows the requesting origin and each requested resource on its own line. OK grants every
        // requested resource; the negative button and cancel deny the whole request.
        AlertDialog.Builder(webView.context).apply {
            setMessage("${request.origin}\n${request.resources.joinToString("\n")}")
            setPositiveButton(R.string.js_positive) { _, _ -> request.grant(request.resources) }
            setNegativeButton(R.string.js_negative) { _, _ -> request.deny() }
            setOnCancelListener { request.deny() }
        }.show()
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int,
                                  callback: CustomViewCallback?) {
        // The requested orientation is dropped, so both overloads end in the same handling.
        onShowCustomView(view, callback)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // With no delegate, the callback is told at once that the view is hidden, so WebView does
        // not wait on a fullscreen view that was never shown.
        CustomizableWebView.customViewDelegateOf(webView)?.onShowCustomView(view, callback)
            ?: callback?.onCustomViewHidden()
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // The parameter named webView shadows the property, so the owning view is named through
        // this@ChromeClient. Returning true means filePathCallback now belongs to the owner's
        // callbacks, which must eventually call it.
        CustomizableWebView.callbacksOf(this@ChromeClient.webView).showFileChooser(filePathCallback, fileChooserParams)
        return true
    }

    companion object {
        /**
         * Forwards to CustomizableWebView's companion so a child's download reaches the owner's
         * private callbacks and controller.
         */
        private fun handleChildDownload(webView: CustomizableWebView, url: String,
                                        userAgent: String, contentDisposition: String,
                                        mimeType: String, contentLength: Long) {
            CustomizableWebView.handleChildDownload(webView, url, userAgent, contentDisposition,
                mimeType, contentLength)
        }

        /**
         * These helpers resolve a dialog's result and do not read the dialog interface or button
         * index. cancel() makes confirm() return false and prompt() return null; confirm() lets
         * the page script continue with a positive answer.
         */
        private fun cancelResultDialog(result: JsResult, di: DialogInterface) {
            result.cancel()
        }

        private fun confirmResultDialog(result: JsResult, di: DialogInterface, which: Int) {
            result.confirm()
        }

        private fun cancelPrompt(result: JsPromptResult, di: DialogInterface) {
            result.cancel()
        }

        private fun cancelPromptButton(result: JsPromptResult, di: DialogInterface, which: Int) {
            result.cancel()
        }

        private fun confirmPrompt(result: JsPromptResult, view: View, di:
        DialogInterface, which: Int) {
            // Reads the field at click time, so an empty field confirms with an empty string
            // rather than null.
            val value = view.findViewById<EditText>(R.id.value).text.toString()
            result.confirm(value)
        }

        private fun cancelResult(result: JsResult, di: DialogInterface) {
            result.cancel()
        }

        private fun confirmResult(result: JsResult, di: DialogInterface, which: Int) {
            result.confirm()
        }

        private fun cancelResultButton(result: JsResult, di: DialogInterface, which: Int) {
            result.cancel()
        }
    }
}
