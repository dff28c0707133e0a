package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import ai.meldavex.mobile.framework.exported.controllers.NativeViewController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin

import android.app.Application

import androidx.annotation.Keep

import app.bridge.ConfigCredsProvider
import app.config2.ConfigManager
import core.ConfigImage
import app.framework.core.PluginEventListener
import app.di2.AppModules
import app.login.session.LoginInfoRepository
import util.getCredentials

import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

/**
 * Open so subclasses can supply plugins through addedPlugins and hook analytics through
 * setupAnalytics.
 */
open class BryjApplication : Application() {
    @Keep
    companion object {
        @Keep private val Version: String = "4.1.2"
        val version: String get() = Version
    }

    /// we initialize dependency injection
    private fun initKoin() {
        // startKoin throws if Koin is already running, for example when the host app started it.
        // In that case our modules are loaded into the existing context.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(this@BryjApplication)
                modules(AppModules.modules)
            }
        } else {
            // Koin is already running, so only our modules are added
            loadKoinModules(AppModules.modules)
        }
    }

    // / we initialize our config
    private fun setupConfigLoading() {
        // we prepare our configuration fetching
        // defining our config credentials provider

        val manager = get<ConfigManager>()
        val packageName = packageManager.getPackageInfo(packageName, 0).packageName
        val credentials = getCredentials(this)
        val credProv = ConfigCredsProvider(
            manager,
            packageName,
            credentials
        )

        // registering config creds provider to sdk beans
        get<ConfigImage>().setCredentialsProvider(credProv)
        get<LoginInfoRepository>().setCredentialsProvider(credProv)
    }




    /**
     * Empty by default. It is read once, in setupPlugins during onCreate, so later changes have no
     * effect.
     */
    open val addedPlugins: List<Plugin>
        get() = emptyList()

    private fun setupPlugins() {
        // managing plugin to be added to the stack
        get<PluginEventListener>().addPlugins(addedPlugins)
    }

    private fun setupLogging() {
    }

    // hook for subclasses to initialize an analytics tracker
    open fun setupAnalytics() {
    }

    /**
     * The resolved instances are discarded; only the side effect of creating them is wanted.
     */
    private fun setupStaticInterfaces() {
        // resolving the controllers creates their instances
        get<ConfigController>()
        get<NetworkController>()
        get<LoginInfoController>()
        get<NativeViewController>()
    }

    override fun onCreate() {
        // Koin must start first because every later step resolves through get. Credentials are set
        // before the controllers are created, and plugins are added last.
        initKoin()

        setupLogging()
        setupAnalytics()
        setupConfigLoading()
        setupStaticInterfaces()
        setupPlugins()
        super.onCreate()
    }
}
