/*
 * Serves as a plugin's full access point to the framework: it hands out controllers for
 * biometrics, cart, login, navigation, session, storage, actions and more, and keeps the
 * listeners, delegates and providers the plugin registers. Most controllers are created lazily on
 * first request from dependencies resolved in the Koin container, then reused. The login section
 * controller and the section controllers are internal vars that only code in the same module can
 * assign.
 */
package app.framework.core

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.controllers.BiometricsController
import ai.meldavex.mobile.framework.exported.controllers.CartController
import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController
import ai.meldavex.mobile.framework.exported.controllers.UserSessionController
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate
import ai.meldavex.mobile.framework.exported.listeners.DialogListener
import ai.meldavex.mobile.framework.exported.listeners.FullScreenBrowserListener
import ai.meldavex.mobile.framework.exported.plugin.hub.ActionController
import ai.meldavex.mobile.framework.exported.plugin.hub.NativeOverlaysController
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.StorageController
import ai.meldavex.mobile.framework.exported.plugin.plugin.ActionDelegate
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.BackButtonDelegate
import ai.meldavex.mobile.framework.exported.plugin.plugin.NativePageProvider
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkWebContentProvider
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener
import ai.meldavex.mobile.framework.section.WebSectionController
import android.content.Context
import app.biometrics.BiometricsManager
import app.login.session.LoginInfoRepository

class PluginAccessPointImpl(val plugin: Plugin): PluginAccessPoint, org.koin.core.component.KoinComponent {
    /**
     * Forwards to the KoinComponent default, so every inline get call below resolves from that one
     * container.
     */
    override fun getKoin(): org.koin.core.Koin { return super.getKoin() }

    /**
     * Its three dependencies are resolved only when getBiometricsController is first called, so a
     * missing container binding surfaces as an exception there rather than when this object is
     * constructed.
     */
    private val biometricsLazy = lazy {
       BiometricsControllerImpl(get<BiometricsManager>(), get<LoginInfoRepository>(), get<NavigationRepository>())
    }

    /**
     * The untyped get() infers its type from the CartControllerImpl constructor parameter.
     */
    private val cartLazy = lazy {
        CartControllerImpl(get())
    }
    /**
     * The login info and network controllers come straight from the container and are then cached
     * here, so a later change in the container is not seen through this object.
     */
    private val loginInfoLazy = lazy {
        get<LoginInfoController>()
    }

    /**
     * Captures the activity resolved on first access and keeps using it for the life of this
     * object.
     */
    private val nativeOverlaysLazy = lazy {
        NativeOverlaysController(get<androidx.appcompat.app.AppCompatActivity>())

    }

    private val networkLazy = lazy {
        get<NetworkController>()
    }

    /**
     * Resolves NavigationRepository on its own first access, separately from the biometrics
     * controller's resolution of the same type.
     */
    private val sectionNavigationLazy = lazy {
        NavigationControllerImpl(get<NavigationRepository>())
    }

    /**
     * UserSessionControllerImpl also gets its single dependency through type inference.
     */
    private val userSessionLazy = lazy {
        UserSessionControllerImpl(get())
    }

    /**
     * The storage and action controllers are both constructed with plugin.id.
     */
    private val storageLazy = lazy {
        StorageController(plugin.id, get<Context>())
    }

    /**
     * The action controller also receives the LocalCache resolved from the container.
     */
    private val actionLazy = lazy {
        ActionController(plugin.id, get<LocalCache>())
    }

    /**
     * getLoginSectionController returns this field, which stays null until module code assigns it.
     */
    internal var loginSectionController: WebSectionController? = null
    private var dialogListener: DialogListener? = null
    private var splashscreenListener: SplashscreenListener? = null
    private var androidLifecycleListener: AndroidLifecycleListener? = null
    private var sdkLifecycleListener: SdkLifecycleListener? = null
    private var sdkWebContentProvider: SdkWebContentProvider? = null
    private var actionDelegate: ActionDelegate? = null
    private var backButtonDelegate: BackButtonDelegate? = null
    private var loginEventListener: LoginEventListener? = null
    private var fileDownloadDelegate: FileDownloadDelegate? = null
    private var nativePageProvider: NativePageProvider? = null
    private var fullScreenListener: FullScreenBrowserListener? = null
    /**
     * Starts empty, so getSectionControllers returns an empty list rather than null before any
     * assignment, and it hands back the list as stored.
     */
    internal var sectionControllers: List<WebSectionController> = emptyList()


    override fun getActionController(): ActionController { return actionLazy.value }
    override fun getActionDelegate(): ActionDelegate? { return actionDelegate }
    override fun getAndroidLifecycleListener(): AndroidLifecycleListener? { return androidLifecycleListener }
    override fun getBackButtonDelegate(): BackButtonDelegate? { return backButtonDelegate }
    override fun getBiometricsController(): BiometricsController { return biometricsLazy.value }
    override fun getCartController(): CartController { return cartLazy.value }
    /**
     * Unlike the other controllers, this one is not cached here: ConfigController.get() is called
     * on every request.
     */
    override fun getConfigController(): ConfigController { return ConfigController.get() }
    override fun getDialogListener(): DialogListener? { return dialogListener }
    override fun getFileDownloadDelegate(): FileDownloadDelegate? { return fileDownloadDelegate }
    override fun getFullScreenListener(): FullScreenBrowserListener? { return fullScreenListener }
    override fun getLoginEventListener(): LoginEventListener? { return loginEventListener }
    override fun getLoginInfoController(): LoginInfoController { return loginInfoLazy.value }
    override fun getLoginSectionController(): WebSectionController? { return loginSectionController }
    override fun getNativeOverlaysController(): NativeOverlaysController { return nativeOverlaysLazy.value }
    override fun getNativePageProvider(): NativePageProvider? { return  nativePageProvider }
    override fun getNetworkController(): NetworkController { return networkLazy.value }
    override fun getSdkLifecycleListener(): SdkLifecycleListener? { return sdkLifecycleListener }

    override fun getSdkWebContentProvider(): SdkWebContentProvider? { return sdkWebContentProvider }

    override fun getSectionControllers(): List<WebSectionController> { return sectionControllers }

    override fun getSectionNavigationController(): SectionNavigationController { return sectionNavigationLazy.value }

    override fun getSplashscreenListener(): SplashscreenListener? { return splashscreenListener }

    override fun getStorageController(): StorageController { return storageLazy.value }

    override fun getUserSessionController(): UserSessionController { return userSessionLazy.value }
    /**
     * Each setter overwrites the previous value, and passing null unregisters it, so the matching
     * getter then returns null.
     */
    override fun setActionDelegate(delegate: ActionDelegate?) { actionDelegate = delegate }
    override fun setAndroidLifecycleListener(listener: AndroidLifecycleListener?) {  androidLifecycleListener = listener }
    override fun setBackButtonDelegate(delegate: BackButtonDelegate?) { backButtonDelegate = delegate }
    override fun setDialogListener(listener: DialogListener?) { dialogListener = listener }
    override fun setFileDownloadDelegate(delegate: FileDownloadDelegate?) { fileDownloadDelegate = delegate }
    override fun setFullScreenListener(listener: FullScreenBrowserListener?) { fullScreenListener = listener }
    override fun setLoginEventListener(listener: LoginEventListener?) { loginEventListener = listener }
    override fun setNativePageProvider(provider: NativePageProvider?) { nativePageProvider = provider }
    override fun setSdkLifecycleListener(listener: SdkLifecycleListener?) { sdkLifecycleListener = listener }

    override fun setSdkWebContentProvider(provider: SdkWebContentProvider?) { sdkWebContentProvider = provider }

    override fun setSplashscreenListener(listener: SplashscreenListener?) { splashscreenListener = listener }

    // Resolves a dependency from the root scope of the dependency container.
    private inline fun <reified T : Any> get(): T = getKoin().get(T::class, null, null)
}
