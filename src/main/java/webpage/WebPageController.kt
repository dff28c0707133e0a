package webpage

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.bridge.ScriptInjector
import app.injection.InjectionSource
import core.RequestInterceptorRegistry

/**
 * The page logic of a CustomizableWebView: runs the injections of each run type as a page loads,
 * and hands the page events to the owner's listener and callbacks.
 */
class WebPageController(val injectionRunner: Host) {

    /** The web view side: its current URL and a way to evaluate a script. */
    interface Host {
        /**
         * When this is null, injectContinuous skips the tick.
         */
        val currentUrl: String?

        fun evaluate(script: String, resultHandler: (String, InjectionRunner) -> Unit)
    }

    var injectionSource: InjectionSource? = null
    /**
     * Without an injector the page events still reach the listener; only the injections do not
     * run.
     */
    var scriptInjector: ScriptInjector? = null
    var interceptorRegistry: RequestInterceptorRegistry? = null
    var pageStateListener: PageStateListener? = null
    var shouldOverrideUrl: ((WebResourceRequest) -> Boolean)? = null
    var newWindowCreatedListener: ((WebView) -> Unit)? = null
    var newWindowListener: ((String, CustomizableWebView) -> Unit)? = null

    /** Runs one script now, whatever page is shown. */
    fun inject(injection: JsInjectionSingleShot) {
        // This bypasses scriptInjector and the URL, so the script is not matched against any run
        // type.
        injectionRunner.evaluate(injection.script, injection.resultHandler)
    }

    /** One tick of the Continuous injections on the current page. */
    fun injectContinuous() {
        // With no URL there is nothing to match the injections against, so this tick does nothing.
        val url = injectionRunner.currentUrl ?: return
        scriptInjector?.inject(url, JsInjection.RunType.Continuous)
    }

    fun onPageStarted(url: String) {
        // Start injections are handed out before the listener hears of the new page.
        scriptInjector?.inject(url, JsInjection.RunType.Start)
        pageStateListener?.onPageStarted(url)
    }

    /** The End injections run once the page has loaded. */
    fun onPageFinished(url: String) {
        // End injections are handed out before the listener is told, so they are already under way
        // when it acts.
        scriptInjector?.inject(url, JsInjection.RunType.End)
        pageStateListener?.onPageFinished(url)
    }

    fun onPageError(error: PageLoadingError) {
        pageStateListener?.onPageNetworkError(error)
    }

    fun onHttpError(errorResponse: WebResourceResponse) {
        pageStateListener?.onHttpError(errorResponse)
    }

    fun onSslError(error: SslError, handler: SslErrorHandler) {
        // Without a listener the certificate is refused, as the WebView does by default.
        pageStateListener?.onPageSslError(error, handler) ?: handler.cancel()
    }
}
