package ai.meldavex.mobile.framework.ui.browsers

import ai.meldavex.mobile.framework.R
import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.injection.InjectionRegistry
import app.framework.core.RequestInterceptorList
import app.framework.core.UrlOverrideHandler

/**
 * Frame that hosts one web view, forwards its page events to a listener and runs single-shot
 * script injections in it.
 */
class InternalBrowser : FrameLayout, InjectionRunner {

    companion object {
        private fun handleInjectionResult(injection: JsInjectionSingleShot,
                                          browser: InternalBrowser, result: String) {
            injection.resultHandler(result, browser)
        }
    }

    interface Listener {
        fun onStarted(url: String)
        fun onFinished(url: String)
        fun onCloseWindow()
    }

    private val interceptors = RequestInterceptorList()
    private val injections = InjectionRegistry.InjectionBucket()
    private val progressBar: View
    internal var listener: Listener? = null
    internal var userUrlDelegate: SectionUrlDelegate? = null

    internal lateinit var webView: CustomizableWebView

    /**
     * Each constructor inflates the browser layout itself, so the progress bar and the default web
     * view exist before any page is loaded.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.separate_activity_browser, this)
        progressBar = findViewById(R.id.pb_progress_bar)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        View.inflate(context, R.layout.separate_activity_browser, this)
        progressBar = findViewById(R.id.pb_progress_bar)
    }

    constructor(context: Context, attrs: AttributeSet,
            defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.separate_activity_browser, this)
        progressBar = findViewById(R.id.pb_progress_bar)
    }

    fun loadPage(v: WebView?, url: String, userAgent: String) {
        // A supplied web view replaces the one from the layout and takes over its id
        if (v != null) {
            removeView(findViewById(R.id.webView))
            addView(v)
            v.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            v.id = R.id.webView
        }

        // Every other method reads this field, so loadPage must be called before goBack, injectContinuousScript,
        // getCurrentUrl, addJsInterfaces or run.
        webView = findViewById(R.id.webView)
        webView.settings.userAgentString = userAgent

        // The listener must be set before the page calls back; a null listener throws here.
        webView.setCustomCloseWindowDelegate { listener!!.onCloseWindow() }
        webView.setCustomPageStateListener {
            // A non-null third value marks a finished page and is reported as its url; otherwise
            // the second value is reported as a start.
            _, url, finishedUrl -> if(finishedUrl != null) listener!!.onFinished(finishedUrl) else listener!!.onStarted(url)
        }
        // The user url delegate first (setUserUrlDelegate may come later: it is read at each
        // navigation), then links for other apps and intent: URLs; any other url loads here.
        webView.setCustomShouldOverrideUrl { request -> UrlOverrideHandler(1, this)(request) as Boolean }
        // Registry and interceptor list are passed as they are, so injections and interceptors
        // added later still reach the web view.
        webView.setInjectionSource(injections)
        webView.setInterceptors(interceptors)
        webView.loadUrl(url)
    }

    fun addInterceptors(interceptors: List<RequestInterceptor>) {
        this.interceptors.addInterceptors(interceptors)
    }

    /**
     * Returns false when there is no history, so a caller can handle back itself.
     */
    fun goBack(): Boolean {
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    fun injectContinuousScript() {
        webView.injectContinuousScript()
    }

    fun addJsInterfaces(interfaces: List<JsInterfaceInjection>) {
        webView.addJsInterfaces(interfaces)
    }

    fun addInjections(injections: List<JsInjection>) {
        this.injections.addInjections(injections)
    }

    fun getCurrentUrl(): String? {
        return webView.url
    }

    fun setUserUrlDelegate(delegate: SectionUrlDelegate) {
        userUrlDelegate = delegate
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The web view is destroyed when the frame leaves the window, so it is not used again
        // after that (a frame that never loaded a page has none yet).
        if (::webView.isInitialized) webView.destroy()
    }

    override fun run(injection: JsInjectionSingleShot) {
        // The script result is handed to the injection's own handler together with this browser.
        webView.evaluateJavascript(injection.script) { result -> handleInjectionResult(injection, this, result) }
    }
}
