/*
 * Keeps the app's plugins and passes host events to the delegates each plugin sets on its access
 * point. Each call to addPlugins puts the two built-in plugins ahead of the caller's plugins.
 * registerPlugins keeps only the plugins whose id has a config entry and whose register call does
 * not throw, then subscribes to the session, native-view, browser and splash-screen repositories.
 * initializePlugins runs over every added plugin, whether or not it was registered. Most events go
 * through registeredPlugins; user agents, the first back-button pass and lifecycleListener go
 * through initializedPlugins.
 */
package app.framework.core

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController
import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgent
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import android.view.View
import app.login.session.SessionStateRepository
import logging.Logger
import primaryplugin.PrimaryBuiltInPlugin
import secondaryplugin.SecondaryBuiltInPlugin
import java.net.URI
import app.framework.core.Gateway as InternalBrowsersRepository
import app.framework.core.NativeViewRepository.NativeViewListener
import app.framework.core.SplashScreenRegistry as SplashScreenRepository

/**
 * Implements each repository's listener interface so that registerPlugins can subscribe this one
 * object to all four repositories, and unregisterAll can remove it.
 */
class PluginRepositoryImpl(
    private val sessionStateRepository: SessionStateRepository,
    private val nativeViewRepository: NativeViewRepository,
    private val internalBrowsersRepository: InternalBrowsersRepository,
    private val splashscreenRepository: SplashScreenRepository,
    private val errorHandler: PluginErrorHandler,
) : LoginEventListener(),
    PluginEventListener,
    NativeViewListener,
    InternalBrowsersRepository.InternalBrowsersListener,
    InternalBrowsersRepository.BrowserStateListener,
    SplashScreenRepository.SplashScreenListener {
    /**
     * Every added plugin, in insertion order; both registration and initialization walk this list.
     */
    private val plugins: MutableList<Plugin> = mutableListOf()
    /**
     * Access points of plugins whose initialize returned normally; a plugin whose initialize threw
     * never appears here.
     */
    private val initializedPlugins: MutableList<GlobalPluginAccess> = mutableListOf()
    /**
     * Access points of plugins whose register returned normally; unregisterAll empties this list,
     * and every event below that reads it then reaches no plugin.
     */
    private val registeredPlugins: MutableList<PluginAccessPointImpl> = mutableListOf()

    /**
     * Holds the section controllers from the latest onSectionsReady; onLoginSectionReady empties
     * it.
     */
    private val sections: MutableList<WebSectionController> = mutableListOf()
    /**
     * Holds the controller from the latest onLoginSectionReady.
     */
    private var loginSectionController: WebSectionController? = null

    override fun addPlugins(plugins: List<Plugin>) {
        // For example, passing [A] leaves the list as [Primary, Secondary, A], so the built-ins
        // register and initialize first.
        this.plugins.addAll(listOf(PrimaryBuiltInPlugin(), SecondaryBuiltInPlugin()) + plugins)
    }

    override fun registerPlugins(config: LinkedHashMap<String, String>) {
        // Keyed by plugin id; with config {"a": "x"}, only the plugin with id "a" is registered,
        // and it receives "x" as its config string.
        plugins.forEach { plugin ->
            config[plugin.id]?.let { pluginConfig ->
                val registeredPlugin =
                    PluginAccessPointImpl(plugin)

                // A throwing plugin goes to errorHandler and is left out of registeredPlugins, so
                // it gets no events, and the loop continues with the next plugin.
                try {
                    plugin.register(registeredPlugin, pluginConfig)
                    registeredPlugins.add(registeredPlugin)
                } catch (t: Throwable) {
                    errorHandler.onRegisterError(plugin.id, t)
                }
            }
        }

        // The subscriptions start only after the loop, so each repository callback finds
        // registeredPlugins already filled.
        sessionStateRepository.addListener(this)
        nativeViewRepository.addListener(this)
        internalBrowsersRepository.run {
            browserStateListeners.add(this@PluginRepositoryImpl)
            listeners.add(this@PluginRepositoryImpl)
        }
        splashscreenRepository.addListener(this)
    }

    /**
     * Plugins initialize one after another in list order; each call suspends until the previous
     * plugin's initialize finishes.
     */
    override suspend fun initializePlugins() {
        plugins.forEach { plugin ->
            initializePlugin(plugin)
        }
    }

    private suspend fun initializePlugin(plugin: Plugin) {
        val acessPoint = GlobalPluginAccess(plugin)

        // The access point is kept only on success; on failure errorHandler is told and the plugin
        // is left out of every initializedPlugins fan-out.
        try {
            plugin.initialize(acessPoint)
            initializedPlugins.add(acessPoint)
        } catch (t: Throwable) {
            errorHandler.onInitializeError(plugin.id, t)
        }
    }

    /**
     * Removes the listeners in the reverse order of registerPlugins, then unregisters each
     * registered plugin; initializedPlugins is left as it is.
     */
    override fun unregisterAll() {
        splashscreenRepository.removeListener(this)
        internalBrowsersRepository.run {
            listeners.remove(this@PluginRepositoryImpl)
            browserStateListeners.remove(this@PluginRepositoryImpl)
        }
        nativeViewRepository.removeListener(this)
        sessionStateRepository.removeListener(this)

        registeredPlugins.forEach { registeredPlugin ->
            registeredPlugin.plugin.unregister()
        }

        registeredPlugins.clear()
    }

    /**
     * Appends each registered plugin's contribution in registration order; a plugin with no
     * provider, or a null list, adds nothing.
     */
    private fun <T> collectFromPlugins(
        list: MutableList<T>,
        selector: (PluginAccessPointImpl) -> List<T>?,
    ) {
        registeredPlugins.forEach { sdkPlugin ->
            selector(sdkPlugin)?.let(list::addAll)
        }
    }

    /**
     * Duplicates are kept, so two plugins naming the same file both contribute it.
     */
    override fun getCssFileNames(): List<String> =
        mutableListOf<String>().apply {
            collectFromPlugins(this) { it.sdkWebContentProvider?.cssFileNames }
        }

    override fun getInterceptors(): List<RequestInterceptor> =
        mutableListOf<RequestInterceptor>().apply {
            collectFromPlugins(this) { it.sdkWebContentProvider?.interceptors }
        }

    override fun getJsFileNames(): List<String> =
        mutableListOf<String>().apply {
            collectFromPlugins(this) { it.sdkWebContentProvider?.jsFileNames }
        }

    override fun getJsInjections(): List<JsInjection> =
        mutableListOf<JsInjection>().apply {
            collectFromPlugins(this) { it.sdkWebContentProvider?.jsInjections }
        }

    override fun getJsInterfaces(): List<JsInterfaceInjection> =
        mutableListOf<JsInterfaceInjection>().apply {
            collectFromPlugins(this) { it.sdkWebContentProvider?.jsInterfaces }
        }

    /**
     * Joins every initialized plugin's user agents with single spaces; agents "X/1" and "Y/2" give
     * "X/1 Y/2", and no agents give an empty string.
     */
    override fun getUserAgent(): String =
        mutableListOf<UserAgent>()
            .apply {
                initializedPlugins.forEach {
                    addAll(it.userAgentDelegate?.userAgents.orEmpty())
                }
            }.joinToString(" ") { it.toString() }

    /**
     * Only the first registered plugin with a matching id is tried; an unknown id or a missing
     * actionDelegate does nothing, and a thrown error goes to errorHandler.
     */
    override fun dispatchAction(
        pluginId: String,
        data: String,
    ) {
        try {
            registeredPlugins
                .firstOrNull { it.plugin.id == pluginId }
                ?.actionDelegate?.onActionRequest(data)
        } catch (t: Throwable) {
            errorHandler.onActionError(pluginId, t)
        }
    }

    /**
     * The login-state callbacks below forward to every registered plugin's loginEventListener, in
     * registration order.
     */
    override fun onLoggedIn() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onLoggedIn() }
    }

    override fun onLoggedOut() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onLoggedOut() }
    }

    override fun onLoginFailed() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onLoginFailed() }
    }

    override fun onLoginRequired() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onLoginRequired() }
    }

    override fun onReLoginRequired() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onReLoginRequired() }
    }

    /**
     * Each plugin has its login controller cleared and the new list set before its listener runs,
     * so the listener sees consistent section state.
     */
    override fun onSectionsReady(controllers: List<WebSectionController>) {
        sections.clear()
        sections.addAll(controllers)

        registeredPlugins.forEach { plugin ->
            plugin.loginSectionController = null
            plugin.sectionControllers = controllers
            plugin.sdkLifecycleListener?.onSectionsReady(controllers)
        }
    }

    /**
     * The reverse of onSectionsReady: the plugins lose their section list and get the login
     * controller before they are notified.
     */
    override fun onLoginSectionReady(controller: WebSectionController) {
        sections.clear()

        loginSectionController = controller
        registeredPlugins.forEach { plugin ->
            plugin.sectionControllers = emptyList()
            plugin.loginSectionController = controller
            plugin.sdkLifecycleListener?.onLoginSectionReady(controller)
        }
    }

    override fun onLoginSuccessful() {
        registeredPlugins.forEach { plugin -> plugin.loginEventListener?.onLoginSuccessful() }
    }

    override fun getView(
        viewId: Int,
        url: String,
    ): View {
        // The host of the view URL names the plugin that provides the page
        val targetPlugin = URI.create(url).host
        val view =
            registeredPlugins
                .firstOrNull { it.plugin.id == targetPlugin }
                ?.nativePageProvider
                ?.getView(viewId, url)

        return view ?: errorHandler.getDefaultView(viewId, url)
    }

    /**
     * The first back-button delegate that returns true wins, and later delegates are counted but
     * not called. Initialized plugins are asked first, and registered plugins only when none of
     * them handled the press.
     */
    override fun onBackButton(): Boolean {
        var handled = false
        var handleCount = 0

        initializedPlugins.forEach {
            if (!handled) {
                handled = it.backButtonDelegate?.onBackButton() == true
            } else if (it.backButtonDelegate != null) {
                handleCount++
            }
        }

        // The count is reset so that only the pass that ends up handling the press is reported.
        if (!handled) {
            handleCount = 0

            registeredPlugins.forEach {
                if (!handled) {
                    handled = it.backButtonDelegate?.onBackButton() == true
                } else if (it.backButtonDelegate != null) {
                    handleCount++
                }
            }
        }

        // For example, three initialized delegates where the first returns true give handleCount
        // 2, and the warning is logged.
        if (handleCount > 0) {
            Logger.warn(
                "Back button handling - $handleCount " +
                    "plugins were found possibly handling the request.",
            )
        }

        return handled
    }

    /**
     * For each lifecycle step, every registered plugin's androidLifecycleListener runs before
     * every initialized plugin's lifecycleListener.
     */
    override fun onCreate() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onCreate() }
        initializedPlugins.forEach { it.lifecycleListener?.onCreate() }
    }

    override fun onStart() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onStart() }
        initializedPlugins.forEach { it.lifecycleListener?.onStart() }
    }

    override fun onResume() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onResume() }
        initializedPlugins.forEach { it.lifecycleListener?.onResume() }
    }

    override fun onPause() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onPause() }
        initializedPlugins.forEach { it.lifecycleListener?.onPause() }
    }

    override fun onStop() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onStop() }
        initializedPlugins.forEach { it.lifecycleListener?.onStop() }
    }

    override fun onDestroy() {
        registeredPlugins.forEach { plugin -> plugin.androidLifecycleListener?.onDestroy() }
        initializedPlugins.forEach { it.lifecycleListener?.onDestroy() }
    }

    /**
     * The full-screen browser events below go to every registered plugin's fullScreenListener.
     */
    override fun onBrowserFinished(url: String) {
        registeredPlugins.forEach { plugin ->
            plugin.fullScreenListener?.onFinished(url)
        }
    }

    override fun onBrowserOpen(controller: FullScreenBrowserController) {
        registeredPlugins.forEach { plugin ->
            plugin.fullScreenListener?.onBrowserOpen(controller)
        }
    }

    override fun onBrowserStarted(url: String) {
        registeredPlugins.forEach { plugin ->
            plugin.fullScreenListener?.onStarted(url)
        }
    }

    /**
     * The browser dialog events below go to every registered plugin's dialogListener.
     */
    override fun onDialogFinished(url: String) {
        registeredPlugins.forEach { plugin ->
            plugin.dialogListener?.onFinished(url)
        }
    }

    override fun onDialogOpen(dialogController: BrowserDialogController) {
        registeredPlugins.forEach { plugin ->
            plugin.dialogListener?.onDialogOpen(dialogController)
        }
    }

    override fun onDialogStarted(url: String) {
        registeredPlugins.forEach { plugin ->
            plugin.dialogListener?.onStarted(url)
        }
    }

    /**
     * Uses the same first-wins rule as onBackButton, but over registered plugins only; a true
     * result means a plugin took over the download.
     */
    override fun shouldOverrideFileDownload(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long,
    ): Boolean {
        var handled = false
        var handleCount = 0

        registeredPlugins.forEach {
            if (!handled) {
                // A null delegate or a false return leaves handled false, so the next plugin is
                // asked.
                handled = it.fileDownloadDelegate?.shouldOverrideFileDownload(
                    url,
                    userAgent,
                    contentDisposition,
                    mimeType,
                    contentLength,
                ) == true
            } else if (it.fileDownloadDelegate != null) {
                handleCount++
            }
        }

        // The count covers plugins with a delegate that were skipped because an earlier plugin had
        // already claimed the download.
        if (handleCount > 0) {
            Logger.warn(
                "File downloading - $handleCount " +
                    "plugins were found possibly handling the $url request. " +
                    "Check for conflicts if unexpected behavior is found",
            )
        }

        return handled
    }

    /**
     * Called with no URL, unlike the finished and started events.
     */
    override fun onBrowserClosed() {
        registeredPlugins.forEach { plugin ->
            plugin.fullScreenListener?.onBrowserClosed()
        }
    }

    override fun onDialogClosed() {
        registeredPlugins.forEach { plugin ->
            plugin.dialogListener?.onDialogClosed()
        }
    }

    /**
     * Both splash-screen events go to every registered plugin's splashscreenListener.
     */
    override fun onSplashScreenToBeShown() {
        registeredPlugins.forEach { plugin ->
            plugin.splashscreenListener?.onSplashScreenToBeShown()
        }
    }

    override fun onSplashScreenToBeHidden() {
        registeredPlugins.forEach { plugin ->
            plugin.splashscreenListener?.onSplashScreenToBeHidden()
        }
    }
}
