package app.di2

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import ai.meldavex.mobile.framework.exported.controllers.NativeViewController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import android.content.Context
import app.biometrics.BiometricsManager
import app.biometrics.NoBiometricsManager
import app.config2.ConfigManager
import app.framework.core.BrowserEventDispatcher
import app.framework.core.CartRepository
import app.framework.core.Clock
import app.framework.core.ConfigRepository
import app.framework.core.ConfigRepository2
import app.framework.core.Gateway
import app.framework.core.ItemLookup
import app.framework.core.LocalCache
import app.framework.core.NativeViewRepository
import app.framework.core.NetworkMonitor
import app.framework.core.PermissionRepository
import ai.meldavex.mobile.framework.exported.controllers.PermissionController
import app.framework.core.PluginEventListener
import app.framework.core.ProgressTracker
import app.framework.core.SplashScreenRegistry
import app.login.session.LoginInfoRepo
import app.login.session.LoginInfoRepository
import app.login.session.LoginPreferences
import app.login.session.SessionStateRepository
import core.ConfigImage
import functions.DefinitionFunction
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The application's Koin module, built from the `*Definition` bodies in this package.
 */
object AppModules {
    /** One dispatcher of the internal browsers' events, bound as `Gateway` and its two listener types. */
    val browserController = BrowserEventDispatcher()

    /** The permission requests' receiver; the main screen plugs itself in while it exists. */
    val permissionsHandler = object : MainScreenActivity.PermissionDelegate {
        var delegate: MainScreenActivity.PermissionDelegate? = null
        override fun onPermissionsResult(
            permissions: List<String>,
            handler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit,
        ) {
            delegate?.onPermissionsResult(permissions, handler)
        }
        override fun isPermissionGranted(permission: String): Boolean =
            delegate?.isPermissionGranted(permission) ?: false
    }

    private inline fun <reified T : Any> Module.defineSingle(crossinline definition: DefinitionFunction) =
        single<T> { definition(this, it) as T }

    private inline fun <reified T : Any> Module.defineFactory(crossinline definition: DefinitionFunction) =
        factory<T> { definition(this, it) as T }

    val modules: List<Module> = listOf(module {
        // config
        defineSingle<ConfigRepository2>(SimpleServiceDefinition) bind ConfigRepository::class bind ConfigImage::class
        defineSingle<ConfigController>(ConfigControllerDefinition)
        defineSingle<ConfigManager>(ComposedServiceDefinition)
        // controllers and their repositories
        defineSingle<LoginInfoController>(LoginInfoControllerDefinition)
        defineSingle<NativeViewController>(NativeViewControllerDefinition)
        defineSingle<NetworkController>(NetworkControllerDefinition)
        defineSingle<NetworkMonitor>(NetworkingDefinition)
        defineSingle<NativeViewRepository>(CoreServiceDefinition)
        // the plugin hub
        defineSingle<PluginEventListener>(StrictModeAwareDefinition)
        defineSingle<SplashScreenRegistry>(BasicServiceDefinition)
        defineSingle<BrowserEventDispatcher>(BrowserControllerDefinition) bind Gateway::class bind Gateway.DialogCallbacks::class bind Gateway.BrowserEvents::class
        defineSingle<LocalCache>(EmptyServiceDefinition)
        defineSingle<ProgressTracker>(StandaloneDefinition)
        defineSingle<CartRepository>(PlatformServiceDefinition)
        defineSingle<Clock>(SimpleInstanceDefinition)
        defineSingle<ItemLookup>(DefaultServiceDefinition)
        defineSingle<PermissionRepository>(PermissionsHandlerDefinition)
        // login
        defineSingle<SessionStateRepository>(SessionRefresherDefinition)
        single<LoginInfoRepository> { LoginInfoRepo(LoginPreferences(get<Context>()), util.CollectionUtils) }
        single<BiometricsManager> { NoBiometricsManager() }
    })
}
