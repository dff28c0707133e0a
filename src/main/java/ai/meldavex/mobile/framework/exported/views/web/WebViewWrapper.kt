/*
 * Wraps a CustomizableWebView behind a small API for web sections. The constructor wires the view
 * once: it gives the view an injection bucket and an interceptor list, which addInjection and
 * addInterceptor fill later. It also installs one page-state listener that fans every page event
 * out to the registered section listeners. URL overrides and new-window requests go through
 * delegate fields that can be swapped at any time, and most other methods forward straight to the
 * view.
 */
package ai.meldavex.mobile.framework.exported.views.web

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.exported.delegates.CustomViewDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionJsDialogsDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView

import android.content.Context
import android.net.http.SslError
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse
import android.webkit.WebView

import app.framework.core.RequestInterceptorList

import app.injection.InjectionRegistry

import db.PageStateListener

import util.CollectionUtils

import extensions.scrollToTop

class WebViewWrapper(context: Context) {
    private val webView = CustomizableWebView(context)
    /**
     * The same bucket object is handed to the view in init and filled afterwards by addInjection.
     */
    private val injectionSource = InjectionRegistry.InjectionBucket()
    private val interceptors = RequestInterceptorList()
    /**
     * A plain list, so adding a listener twice stores it twice, and removeListener drops one copy
     * per call.
     */
    private val listeners: MutableList<WebSectionListener> = ArrayList()
    private var urlDelegate: SectionUrlDelegate? = null
    private var newWindowDelegate: ((String, WebView) -> Unit)? = null

    init {
        webView.setInjectionSource(injectionSource)
        webView.setInterceptors(interceptors)
        // Translates each view callback onto a WebSectionListener method, renaming some along the
        // way: onPageNetworkError becomes onPageLoadError, and onPageProgress becomes
        // onProgressChanged.
        webView.setCustomPageStateListener(object : PageStateListener {
            override fun onHttpError(errorResponse: WebResourceResponse) =
                CollectionUtils.forEachItem(listeners) { it.onHttpError(errorResponse) }

            override fun onPageSslError(error: SslError, handler: SslErrorHandler) =
                CollectionUtils.forEachItem(listeners) { it.onPageSslError(error, handler) }

            override fun onPageNetworkError(error: PageLoadingError) =
                CollectionUtils.forEachItem(listeners) { it.onPageLoadError(error) }

            override fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?) =
                CollectionUtils.forEachItem(listeners) { it.onAuthRequest(handler, host, realm) }

            override fun onPageStarted(url: String) =
                CollectionUtils.forEachItem(listeners) { it.onStarted(url) }

            override fun onPageFinished(url: String) =
                CollectionUtils.forEachItem(listeners) { it.onFinished(url) }

            override fun onPageProgress(url: String, progress: Int) =
                CollectionUtils.forEachItem(listeners) { it.onProgressChanged(url, progress) }
        })
        // urlDelegate is read on each request, so setUserUrlDelegate takes effect on the next
        // navigation. With no delegate set, the lambda yields false.
        webView.setCustomShouldOverrideUrl { request ->
            urlDelegate?.shouldOverrideUrl(request.url.toString()) ?: false
        }
        webView.setCustomNewWindowListener { url: String, webView: CustomizableWebView ->
            newWindowDelegate?.invoke(url, webView)
        }
    }

    fun getView(): View = webView

    /**
     * Read from the view on every access. It may be null, because WebView.getUrl returns null
     * before anything is loaded.
     */
    val currentUrl get() = webView.url

    fun canGoBack() = webView.canGoBack()

    /**
     * Treats any offset at or above zero as the top, so a negative scrollY also counts.
     */
    fun isAtTop() = webView.scrollY <= 0

    fun goBack() = webView.goBack()

    fun refresh() = webView.reload()

    fun loadUrl(url: String) = webView.loadUrl(url)

    fun scrollToTop(isHorizontal: Boolean) = webView.scrollToTop(isHorizontal)

    fun addInjection(injection: JsInjection) = injectionSource.addInjection(injection)

    fun addInterceptor(interceptor: RequestInterceptor) = interceptors.addInterceptor(interceptor)

    fun addInterface(jsInterface: JsInterfaceInjection) = webView.addJsInterface(jsInterface)

    fun addListener(listener: WebSectionListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: WebSectionListener) {
        listeners.remove(listener)
    }

    fun setUserAgentSuffix(suffix: String) = webView.setUserAgentSuffix(suffix)

    fun setUserAgentPrefix(prefix: String) = webView.setUserAgentPrefix(prefix)

    /**
     * Kept in this class rather than on the view, because the init lambda reads this field.
     * Passing null restores the false default.
     */
    fun setUserUrlDelegate(urlDelegate: SectionUrlDelegate?) {
        this.urlDelegate = urlDelegate
    }

    /**
     * Unlike the URL delegate, this one goes straight to the view and is not kept here.
     */
    fun setJsDialogDelegate(delegate: SectionJsDialogsDelegate) =
        webView.setJsDialogDelegate(delegate)

    fun setCustomViewDelegate(delegate: CustomViewDelegate?) =
        webView.setCustomViewDelegate(delegate)

    fun setAllowPullToRefresh(allowPullToRefresh: Boolean) =
        webView.setAllowPullToRefresh(allowPullToRefresh)

    /**
     * Runs a one-off script on the view directly, whereas addInjection adds to the bucket shared
     * in init.
     */
    fun runInjection(injection: JsInjectionSingleShot) = webView.runInjection(injection)
}
