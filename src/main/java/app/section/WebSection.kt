/*
 * Wires one section's WebView to shared registries at construction, then passes requested URLs
 * through handleUrl before loading them; the initial URL skips that check. URLs with the native
 * scheme never reach the WebView: they are pushed onto pendingUrls and finished at once through
 * onPageLoaded. Delegates, external schemes, intent URLs and custom link rules each claim a URL
 * and hide the progress view. Only unclaimed URLs are loaded, after the overlay is cleared and the
 * navbar prepared. Listeners in history are notified on request, DOM-ready, loaded and finished,
 * and loadState records the stage last passed.
 */
package app.section

import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import androidx.appcompat.app.AlertDialog
import app.bridge.UrlOverrideDelegate
import app.collections.forEachSafely
import app.framework.core.JsInterfaceRegistry
import app.framework.core.RequestInterceptorRegistry
import app.injection.InjectionSource
import app.platform.MapUtils
import app.util.isExternalSchemeUrl
import app.util.sectionParameters
import app.util.toUriOrNull
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class WebSection(
    val host:      WebPageSection,
    val sectionId: Int,
    val config:    WebPageConfig
) : KoinComponent {
    /**
     * Set to true once loadUrl or loadInitialUrl hands a URL to host.load; nothing here resets it.
     */
    var urlLoaded         : Boolean = false
    /**
     * Consulted in handleUrl before overrideDelegate; a true answer from either one claims the
     * URL.
     */
    var urlDelegate       : SectionUrlDelegate? = null
    var overrideDelegate  : UrlOverrideDelegate? = null
    var interceptsNavigation : Boolean = false
    /**
     * Listeners that every event method here notifies in list order.
     */
    val history           : MutableList<WebSectionListener> = ArrayList()

    /**
     * Native-scheme URLs are pushed at the front, so the newest comes first; this class never
     * removes them.
     */
    val pendingUrls       : ArrayDeque<String> = ArrayDeque()

    /**
     * Starts at 1. A load sent to the WebView sets it to 2, and onPageLoaded moves it to 4 and
     * then to 5.
     */
    var loadState         : Int = 1

    var transitionPending: Boolean = false

    /**
     * Runs before any load. It registers every JS interface from the registry, then this section's
     * injection source and interceptors, then the bridge that the start-time script calls by name.
     */
    init {
        get<JsInterfaceRegistry>().getAll()
            .forEach(host.webView::addJsInterface)
        // injectScript later resolves InjectionSource again with the same parameters instead of
        // keeping this reference.
        val injector = get<InjectionSource> { sectionParameters(sectionId) }
           host.webView.setInjectionSource(injector)
        // AppHolder supplies the section id as the Koin parameters for the interceptor registry.
        host.webView.setInterceptors(get<RequestInterceptorRegistry>(parameters = AppHolder(this)))
        host.webView.addJsInterface(DomReadyBridge(this))

        // Queued to run at page start, so every page reports its DOMContentLoaded URL back through
        // DomReadyBridge.
        injectScript(JsInjectionTyped("window.addEventListener('DOMContentLoaded', event => {\n    window.bryj_build_section.reportDOMContentLoaded(document.location.href);\n});", JsInjection.RunType.Start))
    }


    /**
     * Only a URL that handleUrl leaves unclaimed reaches the WebView. The steps before the load
     * match the non-native branch of loadInitialUrl.
     */
    fun loadUrl(url: String) {
        if (!handleUrl(url)) {
            loadState = 2
            host.sectionController.hideOverlay()
            host.sectionController.setSectionOverlay(null)
            host.navbarManager.prepareForLoad()
            host.load(url)
            urlLoaded = true
        }
    }
    /** Returns true if URL was intercepted; false if it should load in the WebView normally. */
    fun handleUrl(url: String): Boolean {
        // Listeners hear every request, including ones claimed below.
        history.forEachSafely { it.onUrlRequested(url) }
        val uri = toUriOrNull(url)
        return when {
            uri?.scheme == "native" -> {
                // A native URL skips the WebView and completes immediately through onPageLoaded.
                pendingUrls.addFirst(url); onPageLoaded(url); true
            }
            // The || short-circuits, so overrideDelegate is asked only when urlDelegate is null or
            // answers false.
            urlDelegate?.shouldOverrideUrl(url) == true ||
                    overrideDelegate?.shouldOverrideUrl(url) == true -> {
                host.hideProgressView(); true
            }
            else -> {
                // The progress view is shown before the checks, so each claiming branch must hide
                // it; for an unclaimed URL it stays visible into the load.
                if (config.shouldShowTransitionLoader) host.showProgressView()
                when {
                    isExternalSchemeUrl(url) -> { MapUtils.openExternalUrl(host.context, url); host.hideProgressView(); true }
                    url.startsWith("intent") -> { MapUtils.openIntentUrl(host.context, host.webView, url); host.hideProgressView(); true }
                    // Regex.matches requires the whole URL to match, not a substring.
                    config.externalLinkPolitic.custom.any { it.urlPattern.matches(url) } -> {
                        openUrlExternally(url); // this function hides the progress view
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Loads host.defaultUrl without handleUrl, so delegates, onUrlRequested and external-link
     * rules are skipped for it.
     */
    fun loadInitialUrl() {
        if (config.shouldShowTransitionLoader) host.showProgressView()
        val url = host.defaultUrl
        val uri = toUriOrNull(url)
        when{
            uri?.scheme == "native" -> {
                pendingUrls.addFirst(url); onPageLoaded(url)
            }
            else -> {
                loadState = 2
                host.sectionController.hideOverlay()
                host.sectionController.setSectionOverlay(null)
                host.navbarManager.prepareForLoad()
                host.load(url)
                urlLoaded = true
            }
        }
    }

    /**
     * Also re-checks external and intent schemes, so it can be called directly. Example: with the
     * section on a.com and no custom rule, a b.com link uses differentDomain; if both hosts are
     * null they compare equal and sameDomain applies.
     */
    fun openUrlExternally(url: String) {
        when {
            isExternalSchemeUrl(url) -> MapUtils.openExternalUrl(host.context, url)
            url.startsWith("intent") -> MapUtils.openIntentUrl(host.context, host.webView, url)
            else -> {
                // A matching custom rule wins; otherwise the politic depends on whether the link leaves the section's domain
                val politic = config.externalLinkPolitic.custom.firstOrNull { it.urlPattern.matches(url) }?.politic
                    ?: when (toUriOrNull(host.defaultUrl)?.host != toUriOrNull(url)?.host) {
                        true -> config.externalLinkPolitic.differentDomain
                        else -> config.externalLinkPolitic.sameDomain
                    }
                // Dispatches by enum position, so reordering the enum changes behaviour. Position
                // 0 loads in this WebView, 1 and 2 pass the URL and user agent to the internal or
                // external browser, and 3 asks the user first.
                when (politic.ordinal) {
                    0 -> host.load(url)
                    // newWindowWebView is cleared after it is handed off, so a later link does not
                    // reuse it.
                    1 -> { host.eventBus.openInInternalBrowser(host.newWindowWebView, url, host.webView.settings.userAgentString); host.newWindowWebView = null }
                    2 -> { host.eventBus.openInExternalBrowser(host.newWindowWebView, url, host.webView.settings.userAgentString); host.newWindowWebView = null }
                    // The negative button does nothing and keeps the user in the app; only the
                    // positive button opens the URL.
                    3 -> AlertDialog.Builder(host.context).apply {
                        setMessage(ai.meldavex.mobile.framework.R.string.about_to_leave_to_browser)
                        setPositiveButton(ai.meldavex.mobile.framework.R.string.open_in_browser) { _, _ -> MapUtils.openExternalUrl(host.context, url) }
                        setNegativeButton(ai.meldavex.mobile.framework.R.string.stay_in_app) { _, _ -> }
                    }.create().show()
                    else -> {}
                }
            }
        }
        // Runs for every branch, including a politic-0 load into this WebView.
        host.hideProgressView()
    }

    /**
     * Resolves InjectionSource with this section's parameters on each call and appends the
     * injection.
     */
    fun injectScript(injection: JsInjection) {
        get<InjectionSource> { sectionParameters(sectionId) }
           .add(injection)
    }
    /**
     * Final render bookkeeping: shows the overlay for the URL and notifies
     * listeners with onLoadedEnoughToShow and onFinished.
     */
    fun onPageLoaded(url: String) {
        // In states 2 or 3 the WebView is blanked and its back history cleared. Example: after
        // loadUrl sets 2, a later native URL blanks the page; on a fresh section (state 1) it does
        // not.
        when(loadState) {
            3,2 -> with(host.webView) { loadUrl("about:blank"); clearHistory() }
            else -> {}
        }
        loadState = 4
        host.showOverlayForUrl(url)
        // Every listener receives onLoadedEnoughToShow before any receives onFinished.
        history.forEachSafely { it.onLoadedEnoughToShow(url)}
        history.forEachSafely { it.onFinished( url)  }
        // Set only after both notification passes have run.
        loadState = 5
    }

    override fun getKoin(): Koin = super.getKoin()
}
