package webpage

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse

/**
 * The page events of one CustomizableWebView, as its owner (a section, a wrapper, a browser)
 * receives them.
 */
interface PageStateListener {
    fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?)

    fun onHttpError(errorResponse: WebResourceResponse)

    fun onPageNetworkError(error: PageLoadingError)

    /**
     * The listener must call proceed or cancel on [handler]; the load does not go on until one of
     * them is called.
     */
    fun onPageSslError(error: SslError, handler: SslErrorHandler)

    fun onPageFinished(url: String)

    /**
     * [progress] is the WebView's load percentage, from 0 to 100.
     */
    fun onPageProgress(url: String, progress: Int)

    fun onPageStarted(url: String)
}
