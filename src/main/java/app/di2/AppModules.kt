/*
 * Declares the application's Koin dependency graph as one module, with each service bound to a
 * type key. Most bindings run a shared DefinitionFunction body with the Koin scope and the
 * lookup's parameters, and cast its result to the key type. Singles are built on first lookup and
 * then reused. Factories (tab bar manager, interceptor registry, injection source) build a new
 * instance on every lookup. Several bindings read Context or androidContext() from Koin, so the
 * Android context must be given to Koin before these services are looked up.
 */
package app.di2

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import ai.meldavex.mobile.framework.exported.controllers.NativeViewController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import android.content.Context
import app.biometrics.BiometricsManager
import app.config2.ConfigManager
import app.framework.core.BrowserEventDispatcher
import app.framework.core.CartRepository
import app.framework.core.Clock
import app.framework.core.ConfigRepository
import app.framework.core.ConfigRepositoryImpl
import app.framework.core.Gateway
import app.framework.core.ItemLookup
import app.framework.core.InterceptorRegistry
import app.framework.core.JsInterfaceRegistry
import app.framework.core.LocalCache
import app.framework.core.NativeViewRepository
import app.framework.core.NetworkMonitor
import app.framework.core.PluginEventListener
import app.framework.core.SplashScreenRegistry
import app.login.session.LoginInfoRepo
import app.login.session.LoginInfoRepository
import app.login.session.LoginPreferences
import app.login.session.SessionStateRepository
import app.tabbar.TabBarManager
import core.ConfigImage
import functions.DefinitionFunction
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.android.ext.koin.androidContext
import assets.AssetLoader
import assets.ContextAssetLoader
import org.koin.dsl.module
import app.framework.core.BasicAuthHolder
import app.injection.DetailRepository
import app.injection.InjectionSource
import app.injection.ListRepository
import app.injection2.BiometricsRequests
import app.injection2.BiometricsStarter
import app.css.CssInterceptorHandler
import app.framework.core.PluginRegistry
import app.useragent.UserAgentProvider

/**
 * The application's Koin module, built from the `*Definition` bodies in this package.
 */
object AppModules {
    /** One dispatcher of the internal browsers' events, bound as `Gateway` and its two listener types. */
    val browserController = BrowserEventDispatcher()

    /**
     * Wraps a shared DefinitionFunction as a Koin single keyed by T. The body gets the scope and
     * the lookup's parameters, and its result is cast to the reified T, so a body that returns
     * another type fails with ClassCastException on first lookup. crossinline is needed because
     * the body runs inside the lambda handed to single.
     */
    private inline fun <reified T : Any> Module.defineSingle(crossinline definition: DefinitionFunction) =
        single<T> { definition(this, it) as T }

    /**
     * Works like defineSingle but registers a factory, so each lookup runs the body again and
     * returns a new instance.
     */
    private inline fun <reified T : Any> Module.defineFactory(crossinline definition: DefinitionFunction) =
        factory<T> { definition(this, it) as T }

    /**
     * The module block runs when AppModules is first accessed and only declares the definitions.
     * Instances are built later, on lookup.
     */
    val modules: List<Module> = listOf(module {
        // config
        defineSingle<ConfigRepositoryImpl>(SimpleServiceDefinition) binds arrayOf(ConfigRepository::class, ConfigImage::class)
        defineSingle<ConfigController>(ConfigControllerDefinition)
        defineSingle<ConfigManager>(ComposedServiceDefinition)
        // androidContext() throws unless the Android context was given to Koin at start, and the
        // error shows up on the first AssetLoader lookup.
        single<AssetLoader> { ContextAssetLoader(androidContext()) }
        // controllers and their repositories
        defineSingle<LoginInfoController>(LoginInfoControllerDefinition)
        defineSingle<NativeViewController>(NativeViewControllerDefinition)
        defineSingle<NetworkController>(NetworkControllerDefinition)
        defineSingle<NetworkMonitor>(NetworkingDefinition)
        defineSingle<NativeViewRepository>(CoreServiceDefinition)
        // the plugin hub
        defineSingle<PluginEventListener>(StrictModeAwareDefinition)
        defineSingle<SplashScreenRegistry>(BasicServiceDefinition)
        // binds adds three more type keys to this single, so a lookup of Gateway or of either
        // callback interface returns this same dispatcher instance.
        defineSingle<BrowserEventDispatcher>(BrowserControllerDefinition) binds arrayOf(Gateway::class, Gateway.DialogCallbacks::class, Gateway.BrowserEvents::class)
        defineSingle<LocalCache>(EmptyServiceDefinition)
        defineSingle<CartRepository>(PlatformServiceDefinition)
        defineSingle<Clock>(SimpleInstanceDefinition)
        defineSingle<ItemLookup>(DefaultServiceDefinition)
        // the main screen: the tab bar of the activity declared in Koin
        defineFactory<TabBarManager>(CompositeFactoryDefinition)
        defineSingle<JsInterfaceRegistry>(DataObjectDefinition)
        // Also a factory, and the lookup's parameters reach the body through it, so each lookup
        // can pass its own values.
        defineFactory<InterceptorRegistry>(IndexedLookupFactoryDefinition)
        // login
        defineSingle<SessionStateRepository>(SessionRefresherDefinition)
        // get<Context>() resolves the Context that Koin registers from androidContext. The
        // repository is built once, on first lookup.
        single<LoginInfoRepository> { LoginInfoRepo(LoginPreferences(get<Context>()), util.CollectionUtils) }
        single<BiometricsManager> { app.biometrics.SystemBiometricsManager(get<Context>()) }
        // the main screen's presenter
        defineSingle<CssInterceptorHandler>(SingleDependentDefinition)
        single { UserAgentProvider() }
        single { PluginRegistry() }
        // injections: one bucket per section index (-1: all sections), the builders of the injections
        defineSingle<ListRepository>(FreshInstanceDefinition)
        defineFactory<InjectionSource>(IndexedRetrievalDefinition)
        defineSingle<DetailRepository>(AggregateRepositoryDefinition)
        single<BiometricsStarter> { BiometricsRequests() }
        // the web views: the config's basic-auth credentials
        defineSingle<BasicAuthHolder>(PlainServiceDefinition)
    })
}
