/*
 * Runs one web page section: it inflates a layout holding a WebView, side drawers, a navbar,
 * progress, overlay and native-view containers, and routes WebView callbacks to the listeners held
 * by `navigator`. Load progress is tracked as a number in `navigator.state`. It starts at 1, moves
 * to 2 when the WebView is allowed to load a URL itself, and moves to 3 once progress passes the
 * configured threshold. Back handling uses the WebView's own history first and then the
 * navigator's `pendingUrls` list, read differently by state. The inner `SectionController` is the
 * section's interface to outside callers, and pull-to-refresh and back events also go through it.
 * Expected call order: construct, `getView` to attach views, `start` to load the default URL, then
 * `onResume`/`onPause` toggle the resumed flag that `onSuspend` checks.
 */
package app.section

import ai.meldavex.mobile.framework.R
import ai.meldavex.mobile.framework.exported.controllers.NavbarViewController
import ai.meldavex.mobile.framework.exported.controllers.SectionViewsController
import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.exported.delegates.CustomViewDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionJsDialogsDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionProgressVisibilityDelegate
import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import ai.meldavex.mobile.framework.exported.delegates.SwipeRefreshListener
import ai.meldavex.mobile.framework.exported.listeners.OnNavbarButtonClickListener
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate
import ai.meldavex.mobile.framework.section.listeners.OnSectionTitleClickListener
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView

import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.barcode.BarcodeHandler
import app.barcode.BarcodeJsInterface
import app.barcode.DefaultBarcodeDelegate
import app.bridge.LocationDelegate
import app.bridge.SectionDelegate
import app.bus.EventBus
import app.config.FeatureType
import app.core.Section
import app.events.BackEvent
import app.events.BarcodeScanEvent
import app.events.PluginEvent
import app.events.RunScriptEvent
import app.events.SectionEvent
import app.events.SectionEventHandler
import app.events.ShareUrlEvent
import app.framework.core.NativeViewRepository
import app.framework.core.PluginEventListener
import app.framework.core.RequestInterceptorRegistry
import app.injection.getAll
import app.log.Logger
import app.navbar.NavbarManager
import app.section.nav.addInjection
import app.section.nav.clearHistoryPending
import app.section.nav.isResumed
import app.section.nav.listeners
import app.section.nav.loadDefaultUrl
import app.section.nav.loadHistoryUrl
import app.section.nav.onPageFinished
import app.section.nav.onPageNetworkError
import app.section.nav.onPageProgress
import app.section.nav.onPageReady
import app.section.nav.onPageStarted
import app.section.nav.openNewWindow
import app.section.nav.progressThreshold
import app.section.nav.resetHistory
import app.section.nav.section
import app.section.nav.sectionDelegate
import app.section.nav.shouldOverrideUrl
import app.section.nav.showProgressOnNavigation
import app.section.nav.state
import app.section.nav.urlPatterns
import app.ui.BaseActivity
import app.util.forEachListener
import app.views.scrollToTop
import app.webview.PageStateListener

import com.google.zxing.integration.android.IntentIntegrator

import navbutton.NavButtonPresenter

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

/**
 * Abstract base for a WebView section. Its properties are initialized in declaration order, so
 * each view lookup below depends on `rootView` being declared above it.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebPageSection(
    public val context: BaseActivity,
    public val sectionId: Int,
    public val navbarManager: NavbarManager,
    public val nativeSections: List<Pair<NavButtonPresenter, FeatureType>>,
    config: WebPageConfig,
    startingUrl: String,
) : Section, SectionEventHandler, InjectionRunner, KoinComponent {
    /**
     * Starts as `startingUrl`. `setNewDefaultUrl` replaces it and `getDefaultUrl` reads it back.
     */
    public var defaultUrl: String = startingUrl
    /**
     * Receives `progressContainer` whenever progress should be shown or hidden;
     * `setSectionProgressDelegate` can swap it out.
     */
    public var progressDelegate: SectionProgressVisibilityDelegate =
        SectionProgressVisibilityDelegate()
    public val eventBus: EventBus = EventBus(context)
    override val sectionController: SectionController = SectionController()
    /**
     * Inflated with no parent. Every `findViewById` below searches this tree, so moving these
     * lookups above it would fail with an uninitialized property.
     */
    public val rootView: ViewGroup =
        View.inflate(this.context, R.layout.web_section, null) as ViewGroup
    public val webView: CustomizableWebView = rootView.findViewById(R.id.webView)
    public val drawerLayout: DrawerLayout = rootView.findViewById(R.id.drawer_layout)
    public val leftDrawerView: ListView = rootView.findViewById(R.id.nav_view_left)
    public val rightDrawerView: ListView = rootView.findViewById(R.id.nav_view_right)
    public val swipeRefreshLayout: SwipeRefreshLayout = rootView.findViewById(R.id.pull_to_refresh)
    public val progressContainer: ViewGroup = rootView.findViewById(R.id.web_progress_container)
    public val nativeViewContainer: ViewGroup =
        rootView.findViewById(R.id.section_native_view_container)
    public val overlayContainer: ViewGroup = rootView.findViewById(R.id.section_overlay_container)
    public val navbarContainer: ViewGroup = rootView.findViewById(R.id.navbar_container)
    /**
     * Receives `this` while construction is still running, so properties declared below it are
     * still unset at this point.
     */
    public val navigator = WebSection(this, this.sectionId, config)
    public val barcodeHandler: BarcodeHandler = BarcodeHandler(this.context)
    /**
     * Set by the new-window listener just before `openNewWindow` runs, so that call can reach the
     * new WebView through this field.
     */
    public var newWindowWebView: CustomizableWebView? = null
    public var swipeRefreshListener: SwipeRefreshListener? = null
    public var titleClickListener: OnSectionTitleClickListener? = null
    public var navbarButtonClickListener: OnNavbarButtonClickListener? = null
    /** History is cleared when the next page finishes (drop to default with reset). */
    public var resetHistory: Boolean = false
    /** A history clear asked for during a load, applied when that page finishes. */
    public var clearHistoryPending: Boolean = false
    public var isResumed: Boolean = false
    /**
     * True as soon as the navigator leaves state 1. `start` uses the same test to decide whether
     * to load the default URL.
     */
    override val isReady: Boolean
        get() = this.navigator.state != 1

    init {
        // Binds the navbar before any WebView callback can fire, so navbar updates have a target.
        this.navbarManager.bind(this)
        // Each callback here forwards to every registered navigator listener through
        // `forEachListener`. Only the finish, progress and start callbacks add section-specific
        // work.
        this.webView.setCustomPageStateListener(object : PageStateListener {
            override fun onAuthRequest(handler: HttpAuthHandler, host: String?, realm: String?) {
                forEachListener(this@WebPageSection.navigator.listeners) {
                    it.onAuthRequest(handler, host, realm)
                }
            }

            override fun onHttpError(errorResponse: WebResourceResponse) {
                forEachListener(this@WebPageSection.navigator.listeners) {
                    it.onHttpError(errorResponse)
                }
            }

            override fun onPageFinished(url: String) {
                Logger.debug("Finishing url $url")
                val navigator = this@WebPageSection.navigator
                // Either flag clears the WebView back stack, and both are reset afterwards so the
                // next page keeps its history. For example, `dropToDefault(true)` sets
                // `resetHistory` and loads the default URL; when that page finishes, it is the
                // only history entry left.
                if (navigator.resetHistory || navigator.clearHistoryPending) {
                    navigator.section.webView.clearHistory()
                }
                navigator.resetHistory = false
                navigator.clearHistoryPending = false
                forEachListener(navigator.listeners) { it.onPageFinished(url) }
            }

            override fun onPageNetworkError(error: PageLoadingError) {
                forEachListener(this@WebPageSection.navigator.listeners) {
                    it.onPageNetworkError(error)
                }
            }

            override fun onPageProgress(url: String, progress: Int) {
                // Uses the WebView's current URL rather than the `url` argument. When that URL is
                // null, the whole update is skipped, so no progress, hiding or ready signal is
                // sent.
                val currentUrl = this@WebPageSection.webView.url
                if (currentUrl != null) {
                    val navigator = this@WebPageSection.navigator
                    val listeners = navigator.listeners
                    forEachListener(listeners) { it.onPageProgress(currentUrl, progress) }
                    val config = navigator.config
                    // Example: with a threshold of 80 and progress at 85, the progress view hides
                    // if configured. If the state is 2, `onPageReady` fires once and the state
                    // moves to 3, so later progress ticks for the same page do not fire it again.
                    if (config.progressThreshold <= progress) {
                        if (config.showProgressOnNavigation) {
                            navigator.section.hideProgressView()
                        }
                        if (navigator.state == 2) {
                            forEachListener(listeners) { it.onPageReady(currentUrl) }
                            navigator.state = 3
                        }
                    }
                }
            }

            override fun onPageSslError(error: SslError, handler: SslErrorHandler) {
                forEachListener(this@WebPageSection.navigator.listeners) {
                    it.onPageSslError(error, handler)
                }
            }

            override fun onPageStarted(url: String) {
                Logger.debug("Starting url $url")
                forEachListener(this@WebPageSection.navigator.listeners) { it.onPageStarted(url) }
                // Stops the pull-to-refresh spinner as soon as any new page starts, including a
                // load triggered by the refresh itself.
                this@WebPageSection.swipeRefreshLayout.isRefreshing = false
            }
        })
        // Returns the navigator's decision. When it is false the WebView loads the URL itself, and
        // the state becomes 2 so that the progress handler can later mark the page ready.
        this.webView.setCustomShouldOverrideUrl { request: WebResourceRequest ->
            this@WebPageSection.navigator.shouldOverrideUrl(request.url.toString()).also {
                if (!it) {
                    this@WebPageSection.navigator.state = 2
                }
            }
        }
        this.webView.setCustomNewWindowListener { url: String, view: CustomizableWebView ->
            this@WebPageSection.newWindowWebView = view
            this@WebPageSection.navigator.openNewWindow(url)
        }
        // The suffix is applied only when the config has a non-null value.
        config.userAgentSuffix?.let(this.webView::setUserAgentSuffix)
        this.webView.setAllowPullToRefresh(config.allowPullToRefresh)
        // Both branches keep `displayZoomControls` false, so on-screen zoom buttons never appear.
        // Only pinch zoom differs between the two branches.
        if (config.shouldPreventZooming) {
            this.webView.settings.setSupportZoom(false)
            this.webView.settings.displayZoomControls = false
            this.webView.settings.builtInZoomControls = false
        } else {
            this.webView.settings.setSupportZoom(true)
            this.webView.settings.builtInZoomControls = true
            this.webView.settings.displayZoomControls = false
        }
        if (config.shouldShowTransitionLoader) {
            // Consumes clicks while the progress view is shown.
            this.progressContainer.setOnClickListener { }
        }
        // Goes through `sectionController.refresh`, so a refresh action replaced via
        // `setSectionRefreshDelegate` also applies to pull-to-refresh.
        this.swipeRefreshLayout.setOnRefreshListener { this.sectionController.refresh() }
        this.drawerLayout.closeDrawer(this.leftDrawerView)
        this.drawerLayout.closeDrawer(this.rightDrawerView)
        val style = config.configStyle
        // `Color.parseColor` throws `IllegalArgumentException` for a malformed color string, so
        // bad style values make construction fail.
        this.leftDrawerView.divider = ColorDrawable(Color.parseColor(style.sideMenuDividerColor))
        this.leftDrawerView.dividerHeight = 1
        this.rightDrawerView.divider = ColorDrawable(Color.parseColor(style.sideMenuDividerColor))
        this.rightDrawerView.dividerHeight = 1
        val backgroundColor = style.sideMenuBackgroundColor
        this.leftDrawerView.setBackgroundColor(Color.parseColor(backgroundColor))
        this.rightDrawerView.setBackgroundColor(Color.parseColor(backgroundColor))
    }

    /**
     * Returns true for the default URL, or for any URL that contains a match for one of the
     * config's URL patterns; otherwise returns false. Example: a pattern `/login` matches a URL
     * ending in `/login?next=1` because `containsMatchIn` accepts partial matches.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        val navigator = this.navigator
        if (url != navigator.section.defaultUrl) {
            for (pattern in navigator.config.urlPatterns) {
                if (pattern.containsMatchIn(url)) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Each call adds another navbar view and another set of native buttons to their containers.
     * The WebView's barcode JS interface is added only here, not in the constructor.
     */
    override fun getView(): View {
        val layout = this.navbarManager.createView(this.navbarContainer)
        this.navbarContainer.addView(layout)
        for (native in this.nativeSections) {
            // Only `BOTTOM_RIGHT` places a view. Any other feature type adds nothing, and this
            // `when` is a statement, so it need not cover every type.
            when (native.second) {
                FeatureType.BOTTOM_RIGHT -> {
                    val fabView = this.rootView.findViewById<ViewGroup>(R.id.feature_container_bottom_right)
                    fabView.addView(native.first.createView())
                    // The section becomes the button presenter's listener, so button events come
                    // back here.
                    native.first.listener = this
                }
            }
        }
        this.webView.addJsInterface(BarcodeJsInterface(this.barcodeHandler))
        // The id is derived from the section number's string hash, so sections with the same
        // `sectionId` get the same view id. Unequal numbers are not guaranteed distinct ids,
        // because string hashes can collide.
        this.rootView.id = "Section ${this.sectionId}".hashCode()
        return this.rootView
    }

    /**
     * `BackEvent` and `ShareUrlEvent` are compared by equality, while the other events are matched
     * by type. Any event that matches no branch is ignored.
     */
    override fun handleEvent(event: SectionEvent) {
        val section = this.navigator.section
        when {
            event is RunScriptEvent -> {
                val resultHandler = event.resultHandler
                // The result handler receives the script's result string together with the section
                // the script ran in.
                section.webView.evaluateJavascript(event.script) { result -> resultHandler(result, section) }
            }
            event is BarcodeScanEvent -> {
                Logger.debug("Going to barcode")
                section.barcodeHandler.scan(event.urlPattern)
            }
            event == BackEvent -> {
                this.sectionController.goBack()
            }
            event == ShareUrlEvent -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // Shares the WebView's current URL as the chooser text. This extra is null if
                // nothing has loaded.
                intent.putExtra(Intent.EXTRA_TEXT, section.webView.url)
                val activity = section.context
                activity.startActivity(
                    Intent.createChooser(intent, activity.resources.getString(R.string.share_url))
                )
            }
            event is PluginEvent -> {
                // The `PluginEventListener` is resolved from Koin each time an event arrives, not
                // cached.
                val listener = this.navigator.get<PluginEventListener>()
                listener.dispatchAction(event.name, event.payload)
            }
        }
    }

    /**
     * Listeners are cleared before loading stops, so callbacks fired by the stop reach none of
     * them. The default barcode delegate is put back so a custom delegate is not kept after the
     * section is destroyed.
     */
    override fun destroy() {
        this.navigator.listeners.clear()
        val section = this.navigator.section
        section.stopLoading()
        section.navbarManager.destroy()
        section.barcodeHandler.delegate = DefaultBarcodeDelegate
    }

    override fun onResume() {
        this.navigator.isResumed = true
        val webView = this.navigator.section.webView
        // Android's `pauseTimers`/`resumeTimers` act on all WebViews in the process, not only this
        // one.
        webView.onResume()
        webView.resumeTimers()
    }

    override fun onPause() {
        this.navigator.isResumed = false
        val webView = this.navigator.section.webView
        webView.onPause()
        webView.pauseTimers()
    }

    /**
     * Runs only while the section is resumed and a load has started (state 2 or 3). It then
     * reinjects the continuous script and runs each native button's script.
     */
    override fun onSuspend() {
        val navigator = this.navigator
        val state = navigator.state
        if (navigator.isResumed && (state == 2 || state == 3)) {
            val section = navigator.section
            section.navbarManager.onSuspend()
            section.webView.injectContinuousScript()
            for (native in section.nativeSections) {
                native.first.runScript()
            }
        }
    }

    /**
     * Acts only when a scan was requested, which is marked by a non-empty URL pattern. Unless the
     * delegate takes over the value, the value is URI-encoded and replaces every `%@` in the
     * pattern. Example: pattern `search?q=%@` with scanned `a b` gives `search?q=a%20b`. Only this
     * path resets the pattern to empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = this.barcodeHandler
        var defaultUrl: String? = null
        if (handler.urlPattern.isNotEmpty()) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result != null) {
                val contents = result.contents
                if (contents != null) {
                    Logger.debug("Scanned: $contents")
                    val formatName = result.formatName
                    if (!handler.delegate.shouldOverrideValueProcessing(contents, formatName)) {
                        val urlPattern = handler.urlPattern
                        val value = Uri.encode(handler.delegate.onValue(contents, formatName))
                        defaultUrl = urlPattern.replace("%@", value)
                        handler.urlPattern = ""
                    }
                }
            }
        }
        // Returns true only when a scan produced a URL and that URL was loaded, telling the caller
        // the result was consumed.
        return if (defaultUrl != null) {
            this.navigator.loadUrl(defaultUrl)
            true
        } else {
            false
        }
    }

    /**
     * Runs a single-shot script on this section's WebView and hands its result string, with this
     * section, to the injection's handler.
     */
    override fun run(injection: JsInjectionSingleShot) {
        val script = injection.script
        val resultHandler = injection.resultHandler
        this.webView.evaluateJavascript(script) { result -> resultHandler(result, this) }
    }

    /**
     * Notifies the navbar, then places the repository's native view for this section and URL into
     * the overlay container. It makes the container visible and hides the progress view.
     */
    public fun showOverlayForUrl(url: String?) {
        this.navbarManager.onOverlayShown()
        val nativeView = get<NativeViewRepository>().getView(this.sectionId, url)
        this.sectionController.setSectionOverlay(nativeView)
        this.sectionController.showOverlay()
        this.hideProgressView()
    }

    override fun onBackPressed(): Boolean {
        this.navbarManager.onBackPressed()
        // Drawer gravities 3 and 5 are Android's left and right edges. An open drawer is closed
        // and the back press is consumed before any navigation.
        val isOpen = this.drawerLayout.isDrawerOpen(3) || this.drawerLayout.isDrawerOpen(5)
        if (isOpen) {
            this.sectionController.closeMenus()
            return true
        }
        val navigator = this.navigator
        val history = navigator.pendingUrls
        // State 1 means nothing has been loaded yet.
        when (navigator.state) {
            1 -> return false
            2, 3 -> {
                // While a history reset is pending, back is consumed without navigating, so the
                // history about to be cleared is not used.
                if (navigator.resetHistory) {
                    return true
                }
                val section = navigator.section
                if (section.webView.canGoBack()) {
                    if (navigator.config.showProgressOnNavigation) {
                        section.showProgressView()
                    }
                    section.webView.goBack()
                    return true
                }
                if (history.isEmpty()) {
                    return false
                }
            }
            4, 5 -> {
                if (history.isNotEmpty()) {
                    history.removeFirst()
                }
                if (history.isEmpty()) {
                    return false
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // Reached from states 2 and 3 when the WebView cannot go back and pending URLs remain, or
        // from states 4 and 5 after dropping one entry.
        navigator.loadHistoryUrl(history.first())
        return true
    }

    /**
     * Each getter reads live values on every access. `navBar` throws `ClassCastException` if the
     * first child is not a `ViewGroup`, and `sectionContainer` throws if `rootView` has not been
     * attached to a parent.
     */
    public override fun getSectionViews(): SectionViewsController {
        return object : SectionViewsController {
            override val navBarContainer: ViewGroup
                get() = this@WebPageSection.navbarContainer
            override val navBar: ViewGroup?
                get() = this@WebPageSection.navbarContainer.children.firstOrNull() as ViewGroup?
            override val navbarViewController: NavbarViewController
                get() = this@WebPageSection.navbarManager.getViewController()
            override val leftDrawerView: ListView
                get() = this@WebPageSection.leftDrawerView
            override val rightDrawerView: ListView
                get() = this@WebPageSection.rightDrawerView
            override val drawer: DrawerLayout
                get() = this@WebPageSection.drawerLayout
            override val webViewContainer: FrameLayout
                get() = this@WebPageSection.rootView.findViewById(R.id.navbar_webview_container)
            override val webView: WebView
                get() = this@WebPageSection.webView
            override val sectionContainer: ViewGroup
                get() = this@WebPageSection.rootView.parent as ViewGroup
        }
    }

    override fun setDelegate(delegate: SectionDelegate?) {
        this.navigator.sectionDelegate = delegate
    }

    override fun setLocationDelegate(delegate: LocationDelegate?) {
        this.webView.setLocationDelegate(delegate)
    }

    /**
     * Loads only when nothing has loaded yet, so repeated `start` calls do not reload the page.
     */
    override fun start() {
        val navigator = this.navigator
        if (navigator.state == 1) {
            navigator.loadDefaultUrl()
        }
    }

    /** Loads [url] in the section's WebView. */
    public fun load(url: String) {
        this.webView.loadUrl(url)
    }

    override fun stopLoading() {
        this.webView.stopLoading()
    }

    /**
     * The current delegate decides how the container is hidden; this method only passes the
     * container along.
     */
    public fun hideProgressView() {
        this.progressDelegate.onProgressShouldBeHidden(this.progressContainer)
    }

    public fun showProgressView() {
        this.progressDelegate.onProgressShouldBeShown(this.progressContainer)
    }

    public inner class SectionController : WebSectionController {
        /**
         * By default, selecting the same section again drops to the default URL and clears
         * history, and refreshing reloads the WebView. Both setters below replace these actions.
         */
        public var sameSectionSelectAction: () -> Unit = { dropToDefault(true) }
        public var sectionRefreshAction: () -> Unit = { this@WebPageSection.webView.reload() }

        override fun getCurrentTitle(): IPublicNavbarTitle {
            return this@WebPageSection.navbarManager.title
        }

        override fun getCurrentUrl(): String? {
            return this@WebPageSection.webView.url
        }

        override fun getDefaultUrl(): String {
            return this@WebPageSection.defaultUrl
        }

        override fun getInjections(): List<JsInjection> {
            return this@WebPageSection.webView.injectionSource.getAll()
        }

        override fun getInterceptors(): List<RequestInterceptor> {
            return this@WebPageSection.webView.interceptors.getAll()
        }

        override fun getInterfaces(): List<JsInterfaceInjection> {
            return this@WebPageSection.webView.jsInterfaces
        }

        override fun getZoomEnabled(): Boolean {
            // Reports `builtInZoomControls`, which the constructor and `setZoomEnabled` always set
            // together with `setSupportZoom`.
            return this@WebPageSection.webView.settings.builtInZoomControls
        }

        override fun hideOverlay() {
            // Android visibility 8 (gone) hides the native-view container but keeps its child for
            // a later `showOverlay`.
            this@WebPageSection.nativeViewContainer.visibility = 8
        }

        override fun hideProgress() {
            this@WebPageSection.hideProgressView()
        }

        override fun performSameSectionSelectOperation() {
            this.sameSectionSelectAction()
        }

        override fun refresh() {
            this.sectionRefreshAction()
        }

        override fun runScript(script: JsInjectionSingleShot) {
            this@WebPageSection.run(script)
        }

        override fun setAllowPullToRefresh(allow: Boolean) {
            this@WebPageSection.webView.setAllowPullToRefresh(allow)
        }

        override fun setBarcodeDelegate(delegate: BarcodeDelegate?) {
            this@WebPageSection.barcodeHandler.delegate = delegate ?: DefaultBarcodeDelegate
        }

        override fun setCustomViewDelegate(delegate: CustomViewDelegate?) {
            this@WebPageSection.webView.setCustomViewDelegate(delegate)
        }

        override fun setDefaultTitle() {
            this@WebPageSection.navbarManager.setDefaultTitle()
        }

        override fun setJsDialogDelegate(delegate: SectionJsDialogsDelegate) {
            this@WebPageSection.webView.setJsDialogDelegate(delegate)
        }

        override fun setNavbarButtonClickListener(listener: OnNavbarButtonClickListener?) {
            this@WebPageSection.navbarButtonClickListener = listener
        }

        override fun setNavbarVisibility(showNavBar: Boolean) {
            // Uses Android's visible (0) and gone (8) values. Gone hides the navbar container and
            // releases its layout space.
            this@WebPageSection.navbarContainer.visibility = if (showNavBar) 0 else 8
        }

        override fun setNewDefaultUrl(url: String) {
            this@WebPageSection.defaultUrl = url
        }

        override fun setNewWindowCreatedDelegate(delegate: (WebView) -> Unit) {
            this@WebPageSection.webView.setCustomNewWindowCreatedListener(delegate)
        }

        override fun setSameSectionSelectDelegate(delegate: () -> Unit) {
            this.sameSectionSelectAction = delegate
        }

        /**
         * Does nothing when `view` is already the first child. Otherwise it empties the container
         * and adds the view stretched to fill it. A view already attached elsewhere is removed
         * from that parent first, because Android allows a view only one parent. Visibility is
         * left to `showOverlay` and `hideOverlay`.
         */
        override fun setSectionOverlay(view: View?) {
            val parent: ViewGroup?
            val existingView = this@WebPageSection.nativeViewContainer.children.firstOrNull()
            if (existingView != view) {
                this@WebPageSection.nativeViewContainer.removeAllViews()
                if (view != null) {
                    val layoutParams = android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    view.layoutParams = layoutParams
                    if (view.parent is ViewGroup) {
                        parent = view.parent as ViewGroup
                    } else {
                        parent = null
                    }
                    if (parent != null) {
                        parent.removeView(view)
                        Logger.info("Native view overlay already had a parent")
                    }
                    this@WebPageSection.nativeViewContainer.addView(view)
                }
            }
        }

        override fun setSectionProgressDelegate(delegate: SectionProgressVisibilityDelegate) {
            this@WebPageSection.progressDelegate = delegate
        }

        override fun setSectionRefreshDelegate(delegate: () -> Unit) {
            this.sectionRefreshAction = delegate
        }

        override fun setSwipeRefreshListener(listener: SwipeRefreshListener?) {
            this@WebPageSection.swipeRefreshListener = listener
        }

        override fun setTitleClickListener(listener: OnSectionTitleClickListener?) {
            this@WebPageSection.titleClickListener = listener
        }

        override fun setUserAgentPrefix(prefix: String) {
            this@WebPageSection.webView.setUserAgentPrefix(prefix)
        }

        override fun setUserAgentSuffix(suffix: String) {
            this@WebPageSection.webView.setUserAgentSuffix(suffix)
        }

        override fun setUserUrlDelegate(delegate: SectionUrlDelegate) {
            this@WebPageSection.navigator.urlDelegate = delegate
        }

        /**
         * Sets pinch zoom and built-in controls together and keeps the on-screen buttons hidden.
         * It then repeats `zoomOut` until the WebView reports it cannot zoom out further.
         */
        override fun setZoomEnabled(allowZoom: Boolean) {
            this@WebPageSection.webView.settings.setSupportZoom(allowZoom)
            this@WebPageSection.webView.settings.builtInZoomControls = allowZoom
            this@WebPageSection.webView.settings.displayZoomControls = false
            while (this@WebPageSection.webView.zoomOut()) {
                Logger.debug("Zoomed out one step")
            }
            Logger.debug("WebView zoom is now $allowZoom")
        }

        override fun showOverlay() {
            this@WebPageSection.nativeViewContainer.visibility = 0
        }

        override fun showProgress() {
            this@WebPageSection.showProgressView()
        }

        override fun stopLoading() {
            this@WebPageSection.stopLoading()
        }

        /**
         * Follows the same rules as `onBackPressed`. States 2 and 3 need one pending URL, while
         * states 4 and 5 need two, because the first entry is dropped before loading. Example:
         * state 5 with one pending URL gives false.
         */
        override fun canGoBack(): Boolean {
            val navigator = this@WebPageSection.navigator
            if (navigator.section.webView.canGoBack()) {
                return true
            }
            val history = navigator.pendingUrls
            val state = navigator.state
            if (history.isNotEmpty() && (state == 2 || state == 3)) {
                return true
            }
            if (history.size > 1 && (state == 4 || state == 5)) {
                return true
            }
            return false
        }

        /**
         * During state 2 the clear is only flagged. The page-finished callback then clears history
         * once that load completes.
         */
        override fun clearHistory() {
            val navigator = this@WebPageSection.navigator
            if (navigator.state != 2) {
                navigator.section.webView.clearHistory()
            } else {
                navigator.clearHistoryPending = true
            }
        }

        override fun closeMenus() {
            this@WebPageSection.drawerLayout.closeDrawer(3)
            this@WebPageSection.drawerLayout.closeDrawer(5)
        }

        /**
         * Pending URLs are emptied before the default loads. When `clearCache` is true, WebView
         * history is also cleared as soon as the default page finishes.
         */
        override fun dropToDefault(clearCache: Boolean) {
            val navigator = this@WebPageSection.navigator
            if (clearCache) {
                navigator.resetHistory = true
            }
            navigator.pendingUrls.clear()
            navigator.loadDefaultUrl()
        }

        /**
         * Unlike `onBackPressed`, the pending-URL path shows the native overlay for the first
         * remaining URL rather than loading it. It keeps the first entry in states 2 and 3 and
         * drops it in states 4 and 5.
         */
        override fun goBack() {
            val navigator = this@WebPageSection.navigator
            val section = navigator.section
            if (section.webView.canGoBack()) {
                section.webView.goBack()
            } else {
                val history = navigator.pendingUrls
                if (history.isNotEmpty()) {
                    val state = navigator.state
                    if (state == 4 || state == 5) {
                        history.removeFirst()
                    }
                    if (history.isNotEmpty()) {
                        section.showOverlayForUrl(history.first())
                    }
                }
            }
        }

        override fun isAtTop(): Boolean {
            // A WebView scrolled to offset 0 or above counts as at the top.
            return this@WebPageSection.webView.scrollY <= 0
        }

        override fun loadUrl(url: String) {
            this@WebPageSection.navigator.loadUrl(url)
        }

        override fun removeListener(listener: WebSectionListener) {
            this@WebPageSection.navigator.listeners.remove(listener)
        }

        /**
         * The overlay container hides once its last child is removed. `addSectionOverlay` makes it
         * visible again.
         */
        override fun removeSectionOverlay(view: View) {
            this@WebPageSection.overlayContainer.removeView(view)
            if (this@WebPageSection.overlayContainer.childCount == 0) {
                this@WebPageSection.overlayContainer.visibility = 8
            }
        }

        override fun scrollToTop(smooth: Boolean) {
            this@WebPageSection.webView.scrollToTop(smooth)
        }

        override fun addInjection(injection: JsInjection) {
            this@WebPageSection.navigator.addInjection(injection)
        }

        override fun addInterceptor(interceptor: RequestInterceptor) {
            val navigator = this@WebPageSection.navigator
            // The interceptor registry is resolved from Koin on each call, with the navigator
            // wrapped in `AppHolder` as the parameters.
            navigator.get<RequestInterceptorRegistry>(parameters = AppHolder(navigator)).addInterceptor(interceptor)
        }

        override fun addInterface(jsInterface: JsInterfaceInjection) {
            this@WebPageSection.webView.addJsInterface(jsInterface)
        }

        override fun addListener(listener: WebSectionListener) {
            this@WebPageSection.navigator.listeners.add(listener)
        }

        override fun addSectionOverlay(view: View) {
            this@WebPageSection.overlayContainer.addView(view)
            this@WebPageSection.overlayContainer.visibility = 0
        }
    }
}
