package ai.meldavex.mobile.framework.section.listeners

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse

/**
 * A list representing all events that can occur while a [WebSection] loads its data
 */
abstract class WebSectionListener{
    /**
     * Every callback has an empty default, so subclasses override only the events they care about.
     */
    open fun onUrlRequested(url: String){/* no-op */}

    open fun onStarted(url: String){/* no-op */}

    open fun onProgressChanged(url: String, progress: Int){/* no-op */}

    open fun onDomContentLoaded(url: String){/* no-op */}

    open fun onLoadedEnoughToShow(url: String){/* no-op */}

    open fun onFinished(url: String){/* no-op */}

    /**
     * The handler is passed on unchanged; an override that keeps it must eventually proceed or
     * cancel, or the WebView request stays pending.
     */
    open fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?){/* no-op */ }

    open fun onPageSslError(error: SslError, handler: SslErrorHandler){/* no-op */ }

    open fun onHttpError(errorResponse: WebResourceResponse){/* no-op */ }

    open fun onPageLoadError(error: PageLoadingError){/* no-op */ }
}
