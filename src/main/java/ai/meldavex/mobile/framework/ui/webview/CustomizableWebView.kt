/*
 * Extends WebView so that its WebViewClient, chrome-client and download events feed one
 * WebPageController. That controller holds the page listener, the URL-override callback, request
 * interceptors and the script injection setup. All three constructors run the same setup in the
 * same order: settings, then the WebViewClient, then ChromeClient, then the download listener.
 * WebViewCallbacks and BasicAuthProvider are resolved from Koin when the view is built.
 * ChromeClient reads private delegates and the controller through the companion accessors, and
 * touch and over-scroll handling switch a parent SwipeRefreshLayout on and off.
 */
package ai.meldavex.mobile.framework.ui.webview

import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.exported.delegates.CustomViewDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionJsDialogsDelegate
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bridge.ScriptInjector
import app.util.toUriOrNull
import core.BasicAuthProvider
import core.credentials
import core.hasCredentials
import app.framework.core.RequestInterceptorList
import core.RequestInterceptorRegistry
import core.WebViewCallbacks
import app.injection.InjectionRegistry
import app.injection.InjectionSource
import location.LocationDelegate
import logging.ConfigLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import webpage.PageStateListener
import webpage.ScriptHost
import webpage.WebPageController

class CustomizableWebView : WebView, KoinComponent {
    /**
     * WebViewHost is an inner class, so the controller's scripts and current URL always come from
     * this view.
     */
    private val pageController = WebPageController(WebViewHost())
    private var locationDelegate: LocationDelegate? = null
    private var customViewDelegate: CustomViewDelegate? = null
    private var customCloseWindowDelegate: (() -> Unit)? = null
    /**
     * Resolved from Koin while the view is constructed; with no binding for the type, construction
     * fails.
     */
    private val callbacks: WebViewCallbacks = get()
    private val basicAuthProvider: BasicAuthProvider = get()
    /**
     * Starts as a default delegate rather than null, so ChromeClient calls it without a null
     * check.
     */
    private var jsDialogDelegate: SectionJsDialogsDelegate = SectionJsDialogsDelegate()
    /**
     * Records each added interface in order; jsInterfaces returns this list.
     */
    private val jsInterfaceList = ArrayList<JsInterfaceInjection>()

    inner class WebViewHost : WebPageController.Host, InjectionRunner {
        override val currentUrl: String?
            get() = url

        override fun run(injection: JsInjectionSingleShot) {
            // A single-shot injection is run as its script plus its result handler passed to
            // evaluate.
            evaluate(injection.script, injection.resultHandler)
        }

        override fun evaluate(script: String, resultHandler: (String, InjectionRunner) -> Unit) {
            // The handler receives the script's result string together with this runner, so it can
            // start a follow-up script on the same view.
            evaluateJavascript(script) { result ->
                resultHandler.invoke(result, this)
            }
        }
    }

    /**
     * Both injection entry points hand off to the controller, which runs scripts through
     * WebViewHost.
     */
    fun injectSingleShot(injection: JsInjectionSingleShot) {
        pageController.inject(injection)
    }

    fun injectContinuousScript() {
        pageController.injectContinuous()
    }

    /**
     * Before a source is set, each read returns a new empty InjectionBucket that is not stored.
     */
    var injectionSource: InjectionSource
        get() = pageController.injectionSource ?: InjectionRegistry.InjectionBucket()
        set(source) {
            pageController.injectionSource = source
            // Setting a source also replaces the script injector, built on that source with a
            // ScriptHost over the same controller.
            pageController.scriptInjector = ScriptInjector(source).apply {
                scriptHost = ScriptHost(pageController)
            }
        }

    /**
     * Before a registry is set, each read returns a new empty list that is not stored.
     * shouldInterceptRequest uses the stored registry directly instead.
     */
    var interceptors: RequestInterceptorRegistry
        get() = pageController.interceptorRegistry ?: RequestInterceptorList()
        set(registry) {
            pageController.interceptorRegistry = registry
        }

    val jsInterfaces: List<JsInterfaceInjection>
        get() = jsInterfaceList

    /**
     * Maps to WebSettings' multiple-window support, which configureSettings turns on and
     * ChromeClient turns off for child windows.
     */
    var supportsOpeningNewWindows: Boolean
        get() = settings.supportMultipleWindows()
        set(value) {
            settings.setSupportMultipleWindows(value)
        }

    constructor(context: Context) : super(context) {
        configureSettings()
        setupWebViewClient()
        setupChromeClient()
        setupDownloadListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        configureSettings()
        setupWebViewClient()
        setupChromeClient()
        setupDownloadListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        configureSettings()
        setupWebViewClient()
        setupChromeClient()
        setupDownloadListener()
    }

    private fun setupChromeClient() {
        webChromeClient = ChromeClient(this)
    }

    @SuppressLint("JavascriptInterface")
    fun addJsInterface(jsInterface: JsInterfaceInjection) {
        // The object is exposed to page JavaScript under its name; a page already loaded sees it
        // only after its next load.
        jsInterfaceList.add(jsInterface)
        addJavascriptInterface(jsInterface, jsInterface.name)
    }

    fun addJsInterfaces(jsInterfaces: List<JsInterfaceInjection>) {
        // Adds in list order. A later interface with the same name replaces the earlier one in
        // JavaScript, but both stay in jsInterfaces.
        jsInterfaces.forEach { jsInterface ->
            addJsInterface(jsInterface)
        }
    }

    private fun setupWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                ConfigLogger.log("Started loading $url")
                pageController.onPageStarted(url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                ConfigLogger.log("Loading error is $errorCode $description")

                // Only a failed host lookup counts as NO_NETWORK; every other code, such as a
                // timeout or a refused connection, is reported as OTHER.
                pageController.onPageError(
                    if (errorCode == ERROR_HOST_LOOKUP) {
                        PageLoadingError.NO_NETWORK
                    } else {
                        PageLoadingError.OTHER
                    }
                )
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                // The listener hears of every auth request, whether or not credentials are sent.
                // When the check below fails, this method neither proceeds nor cancels the
                // handler. Example: with the view on a page of host a, a request from host a gets
                // the stored credentials and one from host b does not.
                pageController.pageStateListener?.onAuthRequest(handler, host, realm)
                // The credentials go only to the host of the page this web view shows.
                if (basicAuthProvider.hasCredentials() && host != null && host == toUriOrNull(view?.url)?.host) {
                    basicAuthProvider.credentials().let { auth ->
                        handler.proceed(auth.basicAuthUsername, auth.basicAuthPassword)
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                pageController.onHttpError(errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError
            ) {
                pageController.onSslError(error, handler)
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                ConfigLogger.log("Checking for intercepting ${request.url}")
                // Interceptors are asked in registry order, and the first non-null response is
                // served. When all return null or no registry is set, WebView fetches the request
                // itself. WebView calls this method off the main thread.
                val interceptors = pageController.interceptorRegistry?.getAll() ?: emptyList()

                for (interceptor in interceptors) {
                    val response = interceptor.intercept(request)
                    if (response != null) {
                        return response
                    }
                }

                return null
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                ConfigLogger.log("Checking for overriding ${request.url}")
                // With no callback, false lets WebView load the URL itself.
                return pageController.shouldOverrideUrl?.invoke(request) ?: false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                ConfigLogger.log("Finished loading $url")
                pageController.onPageFinished(url)
            }
        }
    }

    private fun setupDownloadListener() {
        // The download goes to callbacks and is then reported as progress 100 and a finished page,
        // so listeners see the load that became a download as complete. The companion's
        // handleChildDownload does the same for child windows.
        setDownloadListener(DownloadListener{ url, userAgent, contentDisposition, mimetype, contentLength ->
            callbacks.onDownload(url, userAgent,
                                    contentDisposition, mimetype, contentLength)
            pageController.pageStateListener?.onPageProgress(url,
                progress = 100
            )
            pageController.onPageFinished(url)
        })
    }

    private fun configureSettings() {
        // Third-party cookies are accepted for this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        // Multiple windows together with javaScriptCanOpenWindowsAutomatically let window.open
        // reach ChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Overview mode with a wide viewport lays pages out at their viewport width and zooms out
        // to fit the screen.
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setGeolocationEnabled(true)

        // Drops the WebView marker from the default user agent, so "(X; wv)" becomes "(X)". This
        // runs before any prefix or suffix is added.
        settings.userAgentString = settings.userAgentString.replace("; wv", "")
        settings.mediaPlaybackRequiresUserGesture = ExperimentalFlags.get().mediaPlaybackRequiresUserGesture
    }

    /**
     * While false, over-scrolling never re-enables the parent SwipeRefreshLayout.
     */
    var allowPullToRefresh: Boolean = false

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // clampedY means the page can scroll no further vertically, at its top or bottom edge;
        // only then may a pull go to the parent refresh layout.
        if (clampedY && allowPullToRefresh) {
            val parentView: ViewParent = parent
            if (parentView is SwipeRefreshLayout) {
                parentView.isEnabled = true
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every touch-down disables the parent refresh, so a drag starts as a page scroll;
        // onOverScrolled turns refresh back on once the page reaches a vertical edge.
        super.onTouchEvent(event)
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            val parentView: ViewParent = parent
            if (parentView is SwipeRefreshLayout) {
                parentView.isEnabled = false
            }
        }

        // Returns true whatever super returned, so this view claims every touch event.
        return true
    }

    /**
     * The setters below only store the value. ChromeClient and the WebViewClient read it on each
     * event, so a change applies from the next one.
     */
    fun setCustomCloseWindowDelegate(delegate: (() -> Unit)?) {
        customCloseWindowDelegate = delegate
    }

    fun setCustomNewWindowCreatedListener(listener: ((WebView) -> Unit)?) {
        pageController.newWindowCreatedListener = listener
    }

    fun setCustomNewWindowListener(listener: ((String, CustomizableWebView) -> Unit)?) {
        pageController.newWindowListener = listener
    }

    fun setCustomPageStateListener(listener: PageStateListener?) {
        pageController.pageStateListener = listener
    }

    fun setCustomShouldOverrideUrl(callback: ((WebResourceRequest) -> Boolean)?) {
        pageController.shouldOverrideUrl = callback
    }

    fun setCustomViewDelegate(delegate: CustomViewDelegate?) {
        customViewDelegate = delegate
    }

    fun setJsDialogDelegate(delegate: SectionJsDialogsDelegate) {
        jsDialogDelegate = delegate
    }

    fun setLocationDelegate(delegate: LocationDelegate?) {
        locationDelegate = delegate
    }

    fun setUserAgentPrefix(prefix: String) {
        // Each call adds again: prefix "A" on "UA" gives "A UA", and a second call with "B" gives
        // "B A UA".
        settings.userAgentString = "$prefix ${settings.userAgentString}"
    }

    fun setUserAgentSuffix(suffix: String) {
        settings.userAgentString = "${settings.userAgentString} $suffix"
    }

    // The setter names the sections and browsers call (the properties' own setters are not
    // callable by these names from Kotlin).
    @JvmName("assignInjectionSource")
    fun setInjectionSource(source: InjectionSource) {
        // Goes through the property setter, so the script injector is rebuilt as well.
        injectionSource = source
    }

    @JvmName("assignInterceptors")
    fun setInterceptors(registry: RequestInterceptorRegistry) {
        interceptors = registry
    }

    @JvmName("assignAllowPullToRefresh")
    fun setAllowPullToRefresh(allow: Boolean) {
        allowPullToRefresh = allow
    }

    /** Runs one script now. */
    fun runInjection(injection: JsInjectionSingleShot) = injectSingleShot(injection)

    /**
     * A short page listener: [listener] gets (progress, url, finished url): at a start
     * (0, url, null), at a finish (100, url, url).
     */
    fun setCustomPageStateListener(listener: (Int, String, String?) -> Unit) {
        // Replaces any earlier page state listener. SSL errors cancel the load, while auth, HTTP
        // and network errors and progress are ignored. Loading URL u calls listener(0, u, null) at
        // the start and listener(100, u, u) at the finish.
        setCustomPageStateListener(object : PageStateListener {
            override fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?) {}
            override fun onHttpError(errorResponse: WebResourceResponse) {}
            override fun onPageNetworkError(error: PageLoadingError) {}
            override fun onPageSslError(error: SslError, handler: SslErrorHandler) {
                handler.cancel()
            }
            override fun onPageFinished(url: String) = listener(100, url, url)
            override fun onPageProgress(url: String, progress: Int) {}
            override fun onPageStarted(url: String) = listener(0, url, null)
        })
    }

    companion object {
        /**
         * Handles a child window's download against the owning view, doing the same three steps as
         * this view's own download listener.
         */
        internal fun handleChildDownload(
            view: CustomizableWebView,
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            view.callbacks.onDownload(url, userAgent,
                contentDisposition, mimetype, contentLength)
            view.pageController.pageStateListener?.onPageProgress(url,
                progress = 100
            )
            view.pageController.onPageFinished(url)
        }

        /**
         * These accessors let ChromeClient read private state; each returns the current value, not
         * one captured when ChromeClient was created.
         */
        internal fun closeWindowDelegateOf(view: CustomizableWebView): (() -> Unit)? {
            return view.customCloseWindowDelegate
        }

        internal fun customViewDelegateOf(view: CustomizableWebView): CustomViewDelegate? {
            return view.customViewDelegate
        }

        internal fun callbacksOf(view: CustomizableWebView): WebViewCallbacks {
            return view.callbacks
        }

        internal fun jsDialogDelegateOf(view: CustomizableWebView): SectionJsDialogsDelegate {
            return view.jsDialogDelegate
        }

        internal fun pageControllerOf(view: CustomizableWebView): WebPageController {
            return view.pageController
        }

        internal fun locationDelegateOf(view: CustomizableWebView): LocationDelegate? {
            return view.locationDelegate
        }
    }
}
