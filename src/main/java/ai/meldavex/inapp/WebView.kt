/*
 * Sets up a JavaScript-enabled WebView that exposes the device, campaign and privacy bridges to
 * pages as the globals Device, Campaign and Privacy. On every page start and finish it evaluates a
 * script that gathers those globals into a global Grow object together with the stored safe-area
 * insets. On Android P and later, display cutout insets from the inset listener are kept in fields
 * so the next script run reports them. Before the first inset callback, or with no cutout, all
 * four stay 0. After a page finishes, a raw fonts resource is also appended to the document head
 * as a style element.
 */
package ai.meldavex.inapp

import ai.meldavex.grow.R
import ai.meldavex.util.Logger

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

class WebView(
    context: Context,
    deviceJavascriptInterface: DeviceJavascriptInterface,
    campaignJavascriptInterface: GrowJavascriptInterface,
    privacyJavascriptInterface: PrivacyJavascriptInterface,
    private val logger: Logger? = null
): android.webkit.WebView(context) {
    /**
     * Cutout insets in pixels, read only when the Grow script is built, so a change reaches the
     * page only at the next page start or finish.
     */
    private var safeAreaTop: Int = 0
    private var safeAreaBottom: Int = 0
    private var safeAreaLeft: Int = 0
    private var safeAreaRight: Int = 0

    init {
        setGrowWebViewProperties(
            deviceJavascriptInterface,
            campaignJavascriptInterface,
            privacyJavascriptInterface
        )

        // DisplayCutout exists only from API 28, so on older devices the insets stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOnApplyWindowInsetsListener { _, insets ->

                insets.displayCutout?.let {
                    safeAreaTop = it.safeInsetTop
                    safeAreaBottom = it.safeInsetBottom
                    safeAreaLeft = it.safeInsetLeft
                    safeAreaRight = it.safeInsetRight
                }

                // Handing the insets on to the view's default handling keeps normal inset
                // behavior, and its result becomes the listener's return value.
                onApplyWindowInsets(insets)
            }
        }



    }

    private fun loadScriptVariable() {
        // Grow is replaced on each run and takes only the bridges that are defined in the page;
        // for example, with top 80 and the others 0, the page reads Grow.View.safeAreaInsets.top
        // as 80.
        val growScript = buildString {
            append("Grow = {};")
            append("if(typeof(Device) !== 'undefined') {")
            append("  Grow.Device = Device;")
            append("};")
            append("if(typeof(Privacy) !== 'undefined') {")
            append("  Grow.Privacy = Privacy;")
            append("};")
            append("if(typeof(Campaign) !== 'undefined') {")
            append("  Grow.Campaign = Campaign;")
            append("};")

            append("Grow.View = {")
            append("    safeAreaInsets: {")
            append("       top : ").append(safeAreaTop).append(",")
            append("        bottom : ").append(safeAreaBottom).append(",")
            append("        left : ").append(safeAreaLeft).append(",")
            append("        right :").append(safeAreaRight).append(",")
            append("    }")
            append("};")
        }
        this.evaluateJavascript(growScript, null)
    }

    /**
     * Reads the whole raw fonts resource as text, splices it into a JavaScript string literal, and
     * runs the result through a javascript: URL on the given view.
     */
    private fun injectFontsCSS(view: android.webkit.WebView) {
        val inputStream = context.resources.openRawResource(R.raw.fonts)
        val css = inputStream.reader().use { it.readText() }
        val js = """javascript:(function() { 
        var node = document.createElement('style');
        node.type = 'text/css';
        node.innerHTML = '$css';
        document.head.appendChild(node);
        })()"""
        view.loadUrl(js)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setGrowWebViewProperties(
        deviceJavascriptInterface: DeviceJavascriptInterface,
        campaignJavascriptInterface: GrowJavascriptInterface,
        privacyJavascriptInterface: PrivacyJavascriptInterface,
    ) {
        // JavaScript must be on for the bridges and the evaluated Grow script to work.
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.allowFileAccess = true
        settings.setSupportMultipleWindows(true)

        settings.mediaPlaybackRequiresUserGesture = false


        // These names are the globals that the Grow script checks for with typeof.
        addJavascriptInterface(campaignJavascriptInterface, "Campaign")
        addJavascriptInterface(privacyJavascriptInterface, "Privacy")
        addJavascriptInterface(deviceJavascriptInterface, "Device")

        webChromeClient = object: WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // With no logger, returning false leaves the message to default handling; with
                // one, the source and line prefix the text, e.g. (page.js:12) hello.
                logger?.let { logger ->
                    val message = "(${consoleMessage.sourceId()}:${consoleMessage.lineNumber()}) ${consoleMessage.message()}"
                    when (consoleMessage.messageLevel()) {
                        ConsoleMessage.MessageLevel.TIP -> logger.i(message)
                        ConsoleMessage.MessageLevel.LOG -> logger.i(message)
                        ConsoleMessage.MessageLevel.WARNING -> logger.w(message)
                        ConsoleMessage.MessageLevel.ERROR -> logger.e(message, null)
                        ConsoleMessage.MessageLevel.DEBUG -> logger.d(message)
                        else -> logger.d(message)
                    }
                    return true
                }

                return false
            }
        }
        webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView, url: String) {
                super.onPageFinished(view, url)
                // Running the script at both start and finish gives the page Grow early and again
                // once loaded; fonts are injected only here, where document.head exists.
                loadScriptVariable()
                injectFontsCSS(view)
            }

            override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadScriptVariable()
            }

        }
    }

}
