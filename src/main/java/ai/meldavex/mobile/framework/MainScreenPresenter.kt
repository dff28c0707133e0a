package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import ai.meldavex.mobile.framework.exported.controllers.BiometricsController
import ai.meldavex.mobile.framework.exported.controllers.GeneralViewsController
import ai.meldavex.mobile.framework.exported.controllers.GeneralViewsControllerImpl
import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController
import ai.meldavex.mobile.framework.exported.delegates.BiometricsDelegate
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate
import ai.meldavex.mobile.framework.exported.delegates.RefreshAfterLoginDelegate
import ai.meldavex.mobile.framework.exported.listeners.BiometricsEventListener
import ai.meldavex.mobile.framework.exported.listeners.SectionNavigationListener
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.plugins.statusbar.StatusBarConfig
import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.annotation.Keep
import app.biometrics.BiometricsCallback
import app.biometrics.BiometricsManager
import app.config.Config
import app.config.ConfigLoginForcePreLogin
import app.config.ConfigLoginPersistent
import app.config.ConfigLoginWebSection
import app.css.CssInterceptorHandler
import app.framework.core.CartRepository
import app.framework.core.Clock
import app.framework.core.ConfigObserver
import app.framework.core.ConfigRepository
import app.framework.core.ConfigSource
import app.framework.core.Gateway
import app.framework.core.ItemLookup
import app.framework.core.JsInterfaceRegistry
import app.framework.core.LocalCache
import app.framework.core.NavigationRegistry
import app.framework.core.NetworkMonitor
import core.WebViewCallbacks
import app.framework.core.PluginEventListener
import app.framework.core.PluginRegistry
import app.framework.core.SplashScreenRegistry
import app.framework.core.addAll
import app.framework.core.addListener
import app.framework.core.clear
import app.framework.core.interceptorsFor
import app.framework.core.onSectionSelected
import app.framework.core.prepare
import app.framework.core.reset
import app.framework.core.setPluginConfigs
import app.framework.core.userAgentSuffix
import app.section.web.controller
import ai.meldavex.mobile.framework.section.WebSectionController
import app.injection.CompositeInjectionSource
import app.injection.DetailRepository
import app.injection.InjectionSource
import app.injection.ListRepository
import app.log.Logger
import app.login.session.LoginInfoRepository
import app.login.session.LoginSubmitInterface
import app.login.session.SessionStateRepository
import app.section.WebPageSection
import app.section.api.SectionHost
import app.section.factory.SectionFactory
import app.section.web.WebSection
import app.tabbar.TabBarManager
import app.useragent.UserAgentProvider
import callbacks.BrowserDialogListenerImpl
import callbacks.CartCounterListener
import app.bridge.CartManager
import callbacks.ContentListenerImpl
import callbacks.ContentReadyListener
import app.bridge.CounterListener
import app.bridge.LoginSessionController
import app.bridge.SectionUrlRouter
import callbacks.NavigationEventListener
import callbacks.PageLoadListener
import callbacks.PageStateListener
import callbacks.SectionCallback
import callbacks.SectionRefreshCallback
import app.bridge.WebSectionLoadListener
import kotlin.jvm.internal.Ref
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

/**
 * Handles the core logic of the main screen activity. The activity performs the native ui operations and
 * everything else is abstracted into this presenter.
 */
class MainScreenPresenter(view: MainScreenActivity.ViewImpl) : KoinComponent {

    /**
     * Interface for interaction between the activity and this presenter.
     */
    @Keep
    interface View {
        /**
         * Provides a base user agent.
         * @return The user agent string.
         */
        fun getConfigUserAgent(): String

        /**
         * Provides injection sources for all sections.
         *
         * @return The injections as a Map with index being the index of the section in config and the value being the
         *   [JsInjection] to be used in that section.  Index -1 means applies to all sections
         */
        fun getJsInjections(): Map<Int, @JvmSuppressWildcards List<JsInjection>>

        /**
         * Provides web listeners for all sections.
         *
         * @return The listeners as a Map with index being the index of the section in config
         *   and the value being the WebSectionListener to be added to the listeners for that section.
         */
        fun getSectionListeners(): Map<Int, @JvmSuppressWildcards List<WebSectionListener>>

        /**
         * Provides interface injections for all sections
         *
         * @return The interface injections as a List of [JsInterfaceInjection] objects
         */
        fun getJsInterfaces(): List<JsInterfaceInjection>

        /**
         * Provides names of JS files that should not be fetched from the server.
         *
         * @return The file names
         */
        fun getJsFileNames(): List<String>

        /**
         * Provides names of CSS files that should not be fetched from the server.
         *
         * @return The file names
         */
        fun getCssFileNames(): List<String>

        /**
         * Provides additional part for the default user agent.
         *
         * @return The user agent.
         */
        fun getSdkUserAgentSuffix(): String

        /**
         * Provides interceptors for all sections.
         *
         * @return The interceptors
         */
        fun getInterceptors(): List<@JvmSuppressWildcards RequestInterceptor>

        /**
         * Applies login listeners to the subsequent login attempts.
         *
         * @return List of login event listeners you want to apply
         */
        fun getLoginListeners(): List<@JvmSuppressWildcards LoginEventListener>

        /**
         * Clears all content (ie removes views from layouts).
         */
        fun clearViews()

        /**
         * The sections are all ready.
         */
        fun onSectionsReady()

        /**
         * The login section is ready.
         */
        fun onLoginSectionReady()

        /**
         * A mandatory update is available, so show it.
         */
        suspend fun showMandatoryUpdateScreen(message: String)

        /**
         * An optional update is available, so show it.
         */
        suspend fun showOptionalUpdateScreen(message: String)

        /**
         * Tells the login view to perform the logged in check.
         *
         * @param expectedUrl The URL that indicates the login success. When the webview arrives there, the login
         * is considered successful
         * @param injectionSource The source of local and remote injections
         * @param jsInterfaces The js interfaces to be injected to the injection source
         */
        fun startLoggedInCheck(expectedUrl: String, injectionSource: InjectionSource,
                               jsInterfaces: List<JsInterfaceInjection>)

        /**
         * Switches to a tab.
         *
         * @param index Index of the section in question.
         */
        fun switchToTab(index: Int)

        /**
         * Shows content layout
         *
         * @param views The views of the sections.
         */
        fun showContent(views: List<android.view.View>)

        /**
         * Shows login layout
         *
         * @param view The view to be shown
         */
        fun showLogin(view: android.view.View)

        /**
         * Hides login.
         */
        fun hideLogin()

        /**
         * Provides the deep link URL, if one was specified.
         */
        fun getDeepLinkUrl(): String?

        /**
         * Called for any deep link.
         *
         * @return True if the link should be overridden rather than loaded in a webview.
         */
        fun shouldOverrideDeepLink(url: String): Boolean

        /**
         * Tells the activity a background login check was completed.
         */
        fun completeLoggedInCheck()

        /**
         * Gets SDK default file download delegate.
         *
         * @return File download delegate
         */
        fun getDefaultFileDownloadDelegate(): FileDownloadDelegate

        /**
         * Tries to get the custom user defined file download delegate.
         *
         * @return File download delegate
         */
        fun getUserDefinedFileDownloadDelegate(): FileDownloadDelegate?

        /**
         * Requests a location permission.
         * @param callback A callback that will be called with the resulting permission status (true = granted, false = denied).
         */
        fun requestLocationPermission(callback: (Boolean) -> Unit)

        /**
         * Minimum time between two background login checks.
         *
         * @return Nb of ms
         */
        fun getLoginCheckDelay(): Long

        /**
         * Requests a new file upload. This contains the impl of requesting the file and then always calling
         * filePathCallback with the resulting Uri
         *
         * @param filePathCallback Send the result of the file upload to this callback
         * @param fileChooserParams The fileChooserParams of the request
         */
        fun requestFileUpload(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams)

        /**
         * Callback for when the encapsulating fullscreen browser is being back-button'ed out.
         *
         * @return True if the activity will deal with the message from here. False if the activity should behave as the fullscreen browser is being closed.
         */
        fun onFullScreenBrowserBackButton(): Boolean

        /**
         * Whether a fullscreen internal browser is being shown.
         */
        fun isShowingFullScreenBrowser(): Boolean

        /**
         * Hides the fullscreen internal browser.
         */
        fun hideFullScreenBrowser()

        /**
         * Passes the back button click on to the system.
         */
        fun sendBackButtonClickToSystem()

        /**
         * Provides barcode delegates mapped to the index of the section inside the sections list defined in config.
         *
         * @return Barcode delegate/s
         */
        fun getBarcodeDelegates(): Map<Int, BarcodeDelegate>

        /**
         * Whether the CSS interceptors should be set up.
         */
        fun areCssInterceptorsEnabled(): Boolean
    }

    val view: View = view

    /**
     * Current state of the screen, one of the state constants.
     */
    @set:JvmName("assignState")
    var state = NOT_STARTED

    lateinit var loginSection: SectionHost

    var currentTab: Int = 0

    var sections: List<WebPageSection> = emptyList()

    var refreshAfterLoginDelegate: RefreshAfterLoginDelegate? = null

    lateinit var config: Config

    val configRepository = get<ConfigRepository>()

    val detailRepository = get<DetailRepository>()

    val itemLookup = get<ItemLookup>()

    val cssInterceptorHandler = get<CssInterceptorHandler>()

    internal val jsInterfaceRegistry = get<JsInterfaceRegistry>()

    val listRepository = get<ListRepository>()

    val userAgentProvider = get<UserAgentProvider>()

    val sessionStateRepository = get<SessionStateRepository>()

    val loginInfoRepository = get<LoginInfoRepository>()

    val cartRepository = get<CartRepository>()

    val clock = get<Clock>()

    val pluginRegistry = get<PluginRegistry>()

    val networkMonitor = get<NetworkMonitor>()

    val sectionFactory = get<SectionFactory>()

    val biometricsManager = get<BiometricsManager>()

    internal val tabBarManager = get<TabBarManager>()

    val pluginEventListener = get<PluginEventListener>()

    val gateway = get<Gateway>()

    val navigationRegistry = get<NavigationRegistry>()

    val splashScreenRegistry = get<SplashScreenRegistry>()

    val localCache = get<LocalCache>()

    val cartManager = CartManager(cartRepository)

    val sectionNavigator = SectionNavigator(tabBarManager)

    val loginSessionController = LoginSessionController(loginInfoRepository)

    val biometricsHandler = BiometricsHandler(biometricsManager, loginInfoRepository)

    val configListener = ConfigListener()

    var internalBrowsersListener: Gateway.InternalBrowsersListener? = null

    var browserStateListener: Gateway.BrowserStateListener? = null

    var tabBarDisabled: Boolean = false

    @set:JvmName("assignTabBarHidden")
    var tabBarHidden: Boolean = false

    /**
     * When did we last check the login?
     */
    var lastLoginCheckTime = 0L

    lateinit var viewController: GeneralViewsControllerImpl

    fun getLoginController(): WebSectionController {
        // Only a WebSection exposes a controller. Any other login section turns the cast failure
        // into UnsupportedOperationException for callers.
        return try {
            (loginSection as WebSection).controller
        } catch (e: ClassCastException) {
            throw UnsupportedOperationException("Login section is absent or custom, this method will not work")
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Lifecycle methods
    //--------------------------------------------------------------------------------------------------------------

    suspend fun onCreate() {
        setState(LOADING)
        // The user agent is stored before the config observer is registered, so it is available
        // when the first config is applied.
        UserAgentHolder.value = view.getConfigUserAgent()
        pluginEventListener.prepare()
        configRepository.addObserver(configListener)
        pluginEventListener.onCreate()
    }

    fun pause() {
        pluginEventListener.onPause()
    }

    fun start() {
        networkMonitor.start()
        pluginEventListener.onStart()
    }

    fun stop() {
        networkMonitor.stop()
        pluginEventListener.onStop()
    }

    fun refreshContent() {
        if (state == LOGIN_SPLASH || state == LOGIN_VISIBLE) {
            loginSection.refresh()
        } else if (state == CONTENT_SPLASH || state == CONTENT_VISIBLE) {
            sections.forEach {
                it.refresh()
            }
            if (isLoginCheckDue()) {
                // The timestamp is recorded before the check runs, so repeated refreshes or
                // resumes within the delay do not start overlapping checks.
                lastLoginCheckTime = clock.now()
                checkBackgroundLogin(false)
            }
        }
    }

    fun destroy() {
        // The observer is removed before the repository stops, so no config can be applied while
        // the registries are being cleared.
        configRepository.removeObserver(configListener)
        configRepository.stop()

        pluginEventListener.onDestroy()
        cartRepository.clear()
        listRepository.clear()
        itemLookup.clear()
        jsInterfaceRegistry.clear()
        sessionStateRepository.clear()
        navigationRegistry.clear()
        splashScreenRegistry.clear()
        pluginRegistry.clear()
        localCache.clear()
    }

    fun onResumeCheck() {
        if (isLoginCheckDue()) {
            lastLoginCheckTime = clock.now()
            checkBackgroundLogin(true)
        }
        pluginEventListener.onResume()
    }

    fun handleBackButton() {

        // Plugins always first.
        if (pluginEventListener.onBackButton()) {
            return
        }

        // Internal browser comes second
        if (view.isShowingFullScreenBrowser()) {
            // check with the activity if it is not handled elsewhere
            if (view.onFullScreenBrowserBackButton()) {
                return
            }
            // otherwise it is the time to kill the browser
            view.hideFullScreenBrowser()
        } else {
            when (state) {
                LOGIN_SPLASH, LOGIN_VISIBLE -> {
                    if (loginSection.handleBack())
                        return
                }

                else -> if (handleBackInSections()) return
            }
            // let the system handle the back click
            view.sendBackButtonClickToSystem()
        }
    }

    /**
     * Lets the current section handle the back click, otherwise switches back to the default section.
     *
     * @return True if the back click was consumed.
     */
    private fun handleBackInSections(): Boolean {
        if (sections.isNotEmpty()) {
            // currentTab must be a valid index while sections is non-empty. clearSections resets
            // it to 0 together with emptying the list.
            if (sections[currentTab].handleBack())
                return true

            // Back goes to the default section before the system gets the click.
            // (config.sectionsLoading.defaultSection is the index of the default section.)
            if (currentTab != config.sectionsLoading.defaultSection) {
                selectTab(config.sectionsLoading.defaultSection)
                return true
            }
        }
        return false
    }

    fun handleDeepLink() {
        val deepLinkUrl = view.getDeepLinkUrl()
        if (shouldHandleDeepLink(deepLinkUrl)) {
            // The first section that handles the link loads it, otherwise the default one.
            val defaultTab = sections.indexOfFirst { it.handlesUrl(deepLinkUrl!!) }.takeIf { it > -1 } ?: config.sectionsLoading.defaultSection
            if (defaultTab != currentTab) {
                selectTab(defaultTab)
            }
            // shouldHandleDeepLink returned true, so deepLinkUrl is non-null here.
            sections[defaultTab].webController().loadUrl(deepLinkUrl!!)
        }
    }

    fun applyConfig(config: Config) {
        this.config = config
        get<core.BasicAuthProvider>().set(config.environment) // the sections' web views answer HTTP basic auth with it

        view.clearViews()
        pluginEventListener.reset()

        val viewsControllerImpl = GeneralViewsControllerImpl()
        // The global controller instance is replaced on each config, so references to the previous
        // instance stop receiving updates.
        GeneralViewsController._instance = viewsControllerImpl
        viewController = viewsControllerImpl

        // reset stuff that can be recomputed from the config
        clearSections()
        cartRepository.clear()
        listRepository.clear()
        itemLookup.clear()
        jsInterfaceRegistry.clear()
        sessionStateRepository.clear()
        navigationRegistry.clear()
        splashScreenRegistry.clear()
        pluginRegistry.clear()
        localCache.clear()
        pluginRegistry.register(config.pluginDefinitions)

        // The config's map is copied so that the two internal plugin entries do not alter
        // config.plugins. Entries with the same keys in the config are overwritten.
        val plugins = LinkedHashMap(config.plugins)
        plugins["internal-navigate-up"] = ""
        plugins["status-bar"] = StatusBarConfig.fromConfig(config).toString()

        pluginEventListener.setPluginConfigs(plugins)
        splashScreenRegistry.show()

        val fileNames = ArrayList<String>()
        fileNames.addAll(view.getJsFileNames())
        fileNames.addAll(pluginEventListener.getJsFileNames())
        detailRepository.setJsFileNames(fileNames)

        val cssFileNames = ArrayList<String>()
        cssFileNames.addAll(view.getCssFileNames())
        cssFileNames.addAll(pluginEventListener.getCssFileNames())
        detailRepository.setCssFileNames(cssFileNames)

        // sdk local injection source
        jsInterfaceRegistry.add(userAgentProvider.createInterface(config))
        jsInterfaceRegistry.add(userAgentProvider.createInterface())
        jsInterfaceRegistry.add(LoginSubmitInterface(loginInfoRepository))

        val injections = view.getJsInjections()
        // Each section index receives its own injections plus every plugin injection. Index -1
        // receives the injections that apply to all sections.
        config.sections.forEachIndexed { subIndex, _ ->
            listRepository.sourceFor(subIndex).addAll(injections[subIndex].orEmpty())
            listRepository.sourceFor(subIndex).addAll(pluginEventListener.getJsInjections())
        }

        listRepository.sourceFor(-1).addAll(injections[-1].orEmpty())
        listRepository.sourceFor(-1).addAll(pluginEventListener.getJsInjections())
        jsInterfaceRegistry.addAll(view.getJsInterfaces())
        jsInterfaceRegistry.addAll(pluginEventListener.getJsInterfaces())

        val login = config.login
        // Login is persistent either for a persistent login config or for a forced pre-login with
        // persistent login enabled.
        sessionStateRepository.setPersistent(login is ConfigLoginPersistent ||
                login is ConfigLoginForcePreLogin && login.isPersistentLoginEnabled)

        view.getLoginListeners().forEach {
            sessionStateRepository.addListener(it)
        }

        // A forced pre-login rebuilds the whole screen on logout. Other login types only refresh
        // the sections.
        if (login is ConfigLoginForcePreLogin) {
            sessionStateRepository.addListener(DefaultLoginListener(config))
        } else {
            sessionStateRepository.addListener(LoginStateListener())
        }

        sessionStateRepository.addListener(BiometricsLoginListener())

        login?.loginData
        sessionStateRepository.setRefreshInterval(15.0)

        sectionFactory.prepare(config)

        if (view.areCssInterceptorsEnabled()) {
            cssInterceptorHandler.setup(config)
        }

        // Interceptors are registered for every section index and also for index -1, as with the
        // injections above.
        config.sections.forEachIndexed { subIndex, _ ->
            itemLookup.interceptorsFor(subIndex).addAll(view.getInterceptors())
            itemLookup.interceptorsFor(subIndex).addAll(pluginEventListener.getInterceptors())
        }
        itemLookup.interceptorsFor(-1).addAll(view.getInterceptors())
        itemLookup.interceptorsFor(-1).addAll(pluginEventListener.getInterceptors())

        get<WebViewCallbacks>().setContentListener(ContentListenerImpl(this))
        get<WebViewCallbacks>().setDialogListener(BrowserDialogListenerImpl(this))

        // The two suffixes are always joined with a space, even when either one is empty.
        sectionFactory.setUserAgentSuffix(view.getSdkUserAgentSuffix() + " " + pluginEventListener.userAgentSuffix())

        initInternalSectionListener()

        applyLogin(config)

        cartManager.cartRepository.addListener(CounterListener(0, cartManager))
    }

    private fun initInternalSectionListener() {
        navigationRegistry.addListener(NavigationEventListener(0, this@MainScreenPresenter))
    }

    fun applyLogin(config: Config) {
        // The state is set before the login section is created, so refresh and back calls made
        // meanwhile are routed to the login section.
        setState(LOGIN_SPLASH)

        loginSection = sectionFactory.createLoginSection(config)
        view.showLogin(loginSection.getView())

        // While login is shown, only the login controller is exported, and section and tab bar
        // controllers are cleared. onLoginSectionFinished swaps these back.
        viewController._login = loginSection.exportedController()
        viewController._sections = null
        viewController._tabbar = null

        view.onLoginSectionReady()
        // Custom login sections have no WebSection controller. getLoginController throws for them,
        // and plugins are then simply not told about the login section.
        try {
            pluginEventListener.onLoginSectionReady(getLoginController())
        } catch (e: Exception) {
            Logger.debug("No login controller available, so not reporting the login section presence.")
        }

        loginSection.onSelected()

        loginSection.addLoginListener(object : LoginSectionListener {

            override fun hideMe() {
                splashScreenRegistry.show()
                setState(LOGIN_SPLASH)
            }

            override fun showMe() {
                splashScreenRegistry.hide()
                setState(LOGIN_VISIBLE)
            }

            override fun onLoginProcessFinished() {
                // The listener removes itself first, so the content is built only once per login
                // section, even if the finished callback were repeated.
                loginSection.removeLoginListener(this)
                onLoginSectionFinished(config)
            }
        })
        loginSection.start()
    }

    fun onLoginSectionFinished(config: Config) {
        loginSection.stopLoading()
        loginSection.onUnselected()
        view.hideLogin()
        splashScreenRegistry.show()

        // Every created section must be a WebPageSection. Any other type throws ClassCastException
        // here.
        sections = sectionFactory.createSections(config).map { it as WebPageSection }
        setState(CONTENT_SPLASH)

        // The indices given by the activity for listeners and barcode delegates must exist in
        // sections, or the lookup throws.
        for ((index, listeners) in view.getSectionListeners()) {
            for (listener in listeners) {
                sections[index].webController().addListener(listener)
            }
        }
        for ((index, delegate) in view.getBarcodeDelegates()) {
            sections[index].webController().setBarcodeDelegate(delegate)
        }

        view.showContent(sections.map { it.getView() })

        // A tab bar is set up only when there is more than one section to switch between.
        if (sections.size > 1) {
            tabBarManager.setup(config.style, config.tabBarStyle)
            tabBarManager.setItems(sections.map { it.tabItem() })
            tabBarManager.setListener(ContentListenerImpl(this))
            tabBarManager.show()
        } else {
            tabBarManager.hide()
        }

        // The default index is read from the config stored by applyConfig, not from the parameter
        // passed in.
        val defaultController = sections[this.config.sectionsLoading.defaultSection].webController()
        defaultController.addListener(ContentReadyListener(this, defaultController, 1))

        for (section in sections) {
            section.setSectionCallback(SectionCallback(this, 0, section))
            section.webController().addListener(PageLoadListener(this))
            section.setRefreshCallback(SectionRefreshCallback(this))
            section.webController().addListener(PageStateListener(this))
            section.setLocationDelegate(view::requestLocationPermission)
            section.setDelegate(SectionUrlRouter(section, this))
        }

        // The default tab is selected before any deep link is handled, so a deep link can still
        // switch to another tab afterwards.
        selectTab(config.sectionsLoading.defaultSection)
        cartRepository.addListener(CartCounterListener(this))

        viewController._login = null
        viewController._sections = sections.map { it.exportedController() }
        viewController._tabbar = tabBarManager.exportedController()

        view.onSectionsReady()
        pluginEventListener.onSectionsReady(getSectionControllers())

        val deepLinkUrl = view.getDeepLinkUrl()
        if (shouldHandleDeepLink(deepLinkUrl)) {
            val url = deepLinkUrl!!
            // load the deep link in the first section that handles it, otherwise in the default one
            var index = sections.indexOfFirst { it.handlesUrl(url) }
            // indexOfFirst returns -1 when no section handles the URL, so the default section is
            // used.
            if (index <= -1) {
                index = this.config.sectionsLoading.defaultSection
            }
            val section = sections[index]
            section.webController().addListener(ContentReadyListener(this, section, 0))
            section.start()
            section.webController().loadUrl(url)
            selectTab(index)
        }

        // Tier loading starts only after the deep-link section has been started. That section is
        // then counted as already started instead of being started twice.
        loadTier(0)
    }

    fun getSectionControllers(): ArrayList<WebSectionController> {
        val sectionControllers = ArrayList<WebSectionController>()
        for (pageSection in sections) {
            sectionControllers.add(pageSection.webController())
        }
        return sectionControllers
    }

    /**
     * Sets the current state.
     *
     * @param state The integer code
     */
    fun setState(state: Int) {
        val stateString: String
        when (state) {
            NOT_STARTED -> stateString = "NOT_STARTED"
            LOADING -> stateString = "LOADING"
            LOGIN_SPLASH -> stateString = "LOGIN_SPLASH"
            LOGIN_VISIBLE -> stateString = "LOGIN_VISIBLE"
            CONTENT_SPLASH -> stateString = "CONTENT_SPLASH"
            CONTENT_VISIBLE -> stateString = "CONTENT_VISIBLE"
            else -> stateString = "null"
        }
        // Values other than the state constants are still stored and are logged as "null".
        Logger.debug("New state is $stateString")
        this.state = state
    }

    fun isLoginCheckDue(): Boolean {
        // Login checks only make sense once the content sections exist. During login or loading
        // they are never due.
        if (state != CONTENT_SPLASH && state != CONTENT_VISIBLE) {
            return false
        }
        // Without a login config there is no logged-in URL to check against.
        config.login?.loginData ?: return false
        // The comparison is strict and the delay is in ms. With lastLoginCheckTime 1000 and a
        // delay of 5000, a check is due only once now exceeds 6000. The initial 0 makes the first
        // check in content due at once.
        return lastLoginCheckTime + view.getLoginCheckDelay() < clock.now()
    }

    fun checkBackgroundLogin(removeSplashImmediately: Boolean) {
        val canRelogin = loginInfoRepository.canRelogin()
        val runForegroundRelogin = ExperimentalFlags.get().runForegroundRelogin
        // A background relogin needs both stored relogin data and the experimental flag. Otherwise
        // nothing happens, although the caller has already updated lastLoginCheckTime.
        if (canRelogin && runForegroundRelogin) {
            Logger.debug("Attempting background relogin")

            if (removeSplashImmediately) {
                splashScreenRegistry.show()
            }

            val injectionSource = CompositeInjectionSource.Builder()
            injectionSource.add(detailRepository.coreInjection())
            injectionSource.add(detailRepository.commonInjection())
            injectionSource.addAll(detailRepository.configInjections(config))
            injectionSource.addAll(detailRepository.extraInjections())
            val login = config.login
            if (login is ConfigLoginWebSection) {
                injectionSource.addAll(detailRepository.injectionsFor(login.loginSection()))
            }
            // Only the injections registered for all sections (index -1) apply to the background
            // check, not the per-section ones.
            injectionSource.addAll(view.getJsInjections()[-1].orEmpty())
            injectionSource.addAll(pluginEventListener.getJsInjections())
            // This repository is passed only to the background login check. It reports as always
            // active and shares the refresh interval of the real repository. Only the logged-in
            // result and the error callback do anything here.
            injectionSource.add(detailRepository.loginCheckInjection(config, object : SessionStateRepository {
                override fun clear() {
                    TODO("Intentionally left blank")
                }

                override fun setPersistent(persistent: Boolean) {
                    TODO("Intentionally left blank")
                }

                override fun setRefreshInterval(interval: Double) {
                    TODO("Intentionally left blank")
                }

                override fun isActive(): Boolean {
                    return true
                }

                override fun removeListener(listener: LoginEventListener) {
                    TODO("Intentionally left blank")
                }

                override fun getRefreshInterval(): Double {
                    return sessionStateRepository.getRefreshInterval()
                }

                override fun addListener(listener: LoginEventListener) {
                    TODO("Intentionally left blank")
                }

                override fun setLoggedIn(loggedIn: Boolean) {
                    Logger.debug("Background logged in is $loggedIn")
                    if (loggedIn) {
                        view.completeLoggedInCheck()
                        splashScreenRegistry.hide()
                    } else {
                        val loginConfig = config.login
                        // This uses the same persistence test as setPersistent in applyConfig.
                        // With persistent login the splash stays up instead of the content being
                        // reloaded.
                        if (loginConfig is ConfigLoginPersistent || loginConfig is ConfigLoginForcePreLogin && loginConfig.isPersistentLoginEnabled) {
                            splashScreenRegistry.show()
                        } else {
                            Logger.debug("Background login is not persistent, reloading content")
                            reload()
                        }
                    }
                }

                override fun onLoggedInCheckError() {
                    Logger.debug("Background logged in check error")
                    reload()
                }

                fun reload() {
                    view.completeLoggedInCheck()
                    splashScreenRegistry.hide()

                    // The current section is refreshed and the shared repository is marked logged
                    // out only while content is shown. If the state has changed by the time the
                    // check returns, only the splash and the check completion are handled.
                    if (state == CONTENT_SPLASH || state == CONTENT_VISIBLE) {
                        sections[currentTab].webController().refresh()
                        sessionStateRepository.setLoggedIn(false)
                    }
                }
            }))
            // Callers run the check only when isLoginCheckDue, which needs config.login.
            view.startLoggedInCheck(config.login!!.loginData.expectedUrl, injectionSource, jsInterfaceRegistry.getAll())
        }
    }

    fun shouldHandleDeepLink(uriString: String?): Boolean {
        if (uriString == null) {
            return false
        }
        // A link the activity overrides is never loaded in a section, whatever its host.
        if (view.shouldOverrideDeepLink(uriString)) {
            return false
        }
        if (state == CONTENT_SPLASH || state == CONTENT_VISIBLE) {
            // A deep link that is not a well-formed URL (a custom scheme) is not handled. Section
            // URLs that fail to parse are treated as having no host and never match.
            val uri = try {
                URL(uriString)
            } catch (ex: MalformedURLException) {
                return false
            }
            return config.sections.any { section ->
                val sectionHost = try {
                    URL(section.url)
                } catch (ex: MalformedURLException) {
                    null
                }

                uri.host == sectionHost?.host
            }
        }
        return false
    }

    /**
     * Starts the sections of the given loading tier; the next tier is loaded once all of them are loaded.
     */
    fun loadTier(tierNumber: Int) {
        // Reaching an index past the end of sectionsLoading is what ends the chain of tiers. With
        // sectionsLoading [[0], [1, 2]], tier 0 starts section 0, tier 1 starts sections 1 and 2,
        // and loadTier(2) returns here.
        val sectionsToLoad = config.sectionsLoading.sectionTiers.getOrNull(tierNumber)

        if (sectionsToLoad == null) {
            return
        }

        // A Ref.IntRef is used so that each WebSectionLoadListener of the tier and
        // onTierSectionLoaded count down one shared counter. The tier completes when that counter
        // reaches zero. For a tier [1, 2], the counter starts at 2, and the second section to
        // finish loading triggers loadTier for the next tier.
        val tierSectionCounter = Ref.IntRef()
        tierSectionCounter.element = sectionsToLoad.size

        for (subIndex in sectionsToLoad) {
            val section = sections.getOrNull(subIndex)
            if (section != null) {
                if (!section.isStarted()) {
                    section.webController().addListener(WebSectionLoadListener(subIndex, tierNumber, this, section, tierSectionCounter))
                    section.start()
                } else {
                    Logger.debug("Section $subIndex is already started")
                    tierSectionCounter.element--
                    if (tierSectionCounter.element == 0) {
                        Logger.debug("Proceeding to tier ${tierNumber + 1}")
                        loadTier(tierNumber + 1)
                    }
                }
            } else {
                // An index outside sections is only logged. The counter is not decremented for it.
                Logger.error("Illegal section index $subIndex in the section loading!")
            }
        }
    }

    suspend fun loadConfig(url: String) {
        configRepository.loadFromUrl(url)
    }

    suspend fun loadConfigFromSource(source: ConfigSource) {
        configRepository.loadFromSource(source)
    }

    fun clearSections() {
        sections.forEach {
            it.destroy()
        }
        sections = emptyList()
        currentTab = 0
    }

    fun selectTab(index: Int) {
        // Only a different previous tab is unselected. Selecting the current tab again still calls
        // onSelected and notifies listeners.
        if (currentTab != index) {
            sections[currentTab].onUnselected()
        }

        currentTab = index

        view.switchToTab(index)
        tabBarManager.select(index, false)
        sections[index].onSelected()
        sectionNavigator.navigationListener?.onSectionSelected(index)
        navigationRegistry.onSectionSelected(index)
    }

    fun setSectionTitle(index: Int, title: String) {
        sections[index].setTitle(title)
        tabBarManager.updateItem(index, sections[index].tabItem())
    }

    fun setRefreshDelegate(delegate: RefreshAfterLoginDelegate) {
        this.refreshAfterLoginDelegate = delegate
    }

    fun setTabBarHidden(hidden: Boolean) {
        tabBarHidden = hidden;

        // Showing the tab bar again is refused during login, with a single section, or while the
        // tab bar is disabled.
        if (hidden) {
            tabBarManager.hide()
        } else if (state != LOGIN_SPLASH &&
                state != LOGIN_VISIBLE &&
                sections.size > 1 &&
                !tabBarDisabled) {
            tabBarManager.show()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The activity result is passed only to the current section, while sections are shown.
        return sections.getOrNull(currentTab)?.onActivityResult(requestCode, resultCode, data) ?: false
    }

    inner class DefaultLoginListener(val config: Config) : LoginEventListener() {
        override fun onLoggedOut() {
            view.clearViews()
            tabBarManager.hide()
            // Sections are destroyed before the login section is rebuilt with the config this
            // listener was created with.
            clearSections()
            applyLogin(config)
        }

        override fun onLoginSuccessful() {
            loginInfoRepository.markLoggedIn()
        }
    }

    inner class LoginStateListener : LoginEventListener() {
        override fun onLoggedOut() {
            // refresh every section except the current one
            sections.forEachIndexed { i, pageSection ->
                if (i != currentTab) {
                    pageSection.webController().refresh()
                }
            }
        }

        override fun onLoginSuccessful() {
            loginInfoRepository.markLoggedIn()

            (this@MainScreenPresenter.refreshAfterLoginDelegate ?: object : RefreshAfterLoginDelegate {
                override fun refresh() {
                    sections.forEachIndexed { i, pageSection ->
                        if (i != currentTab) {
                            pageSection.webController().refresh()
                        }
                    }
                }
            }).refresh()
        }
    }

    inner class BiometricsLoginListener : LoginEventListener() {
        override fun onLoggedIn() {
            // Any pending biometric prompt is cancelled once login succeeds by another route.
            biometricsHandler.biometricsManager.cancelAuthentication()
        }

        override fun onLoginSuccessful() {
            biometricsHandler.biometricsManager.cancelAuthentication()
        }
    }

    inner class SectionNavigator internal constructor(private val tabBarManager: TabBarManager) : SectionNavigationController {
        var navigationListener: SectionNavigationListener? = null

        override fun getActiveSectionIndex(): Int {
            return currentTab
        }

        override fun setListener(listener: SectionNavigationListener) {
            navigationListener = listener
        }

        override fun switchToSection(index: Int) {
            // This goes through the tab bar with true, while selectTab calls select with false.
            tabBarManager.select(index, true)
        }
    }

    inner class ConfigListener : ConfigObserver {
        override fun onNewConfig(config: Config) {
            applyConfig(config)
        }

        override fun onLoadingConfig() {
            setState(LOADING)
            splashScreenRegistry.show()
        }
    }

    inner class BiometricsHandler(
            val biometricsManager: BiometricsManager,
            val loginInfoRepo: LoginInfoRepository
    ) : BiometricsController {
        var eventListener: BiometricsEventListener? = null

        init {
            biometricsManager.setCallback(object : BiometricsCallback {
                // Failures and errors are not reported to the event listener. Only success is.
                override fun onFailed() {}

                override fun onError(errString: CharSequence) {}

                override fun onSucceeded() {
                    eventListener?.onSuccessfulAuthentication()
                }
            })
        }

        override fun cancelBiometricAuth() {
            biometricsManager.cancelAuthentication()
        }

        override fun isBiometricsPossible(): Boolean {
            return biometricsManager.isAvailable() && loginInfoRepo.hasCredentials()
        }

        override fun setBiometricsDelegate(delegate: BiometricsDelegate?) {
            biometricsManager.setBiometricsDelegate(delegate)
        }

        override fun setBiometricsListener(listener: BiometricsEventListener?) {
            eventListener = listener
        }

        override fun startBiometricAuthInActiveSection() {
            // -1 stands for the login section
            val index = if (state == LOGIN_SPLASH || state == LOGIN_VISIBLE) -1 else currentTab
            biometricsManager.authenticate(index)
        }
    }

    companion object {
        private const val NOT_STARTED = 1
        private const val LOADING = 2
        private const val LOGIN_SPLASH = 3
        private const val LOGIN_VISIBLE = 4
        private const val CONTENT_SPLASH = 5
        internal const val CONTENT_VISIBLE = 6

        /**
         * Counts down the sections of a tier and loads the next tier once the last one is loaded.
         */
        @JvmStatic
        fun onTierSectionLoaded(tierSectionCounter: Ref.IntRef,
                                tierNumber: Int,
                                presenter: MainScreenPresenter) {
            // This is the countdown shared with loadTier. It must run once per started section of
            // the tier, or the next tier never loads.
            tierSectionCounter.element--
            if (tierSectionCounter.element == 0) {
                Logger.debug("Proceeding to tier ${tierNumber + 1}")
                presenter.loadTier(tierNumber + 1)
            }
        }
    }
}
