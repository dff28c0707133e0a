/*
 * Gives one plugin access to shared app services and stores the callbacks that plugin registers.
 * Each controller is built lazily on first use, mostly from the Koin container, and later getter
 * calls reuse it. The storage controller is scoped by the plugin's id. The lifecycle listener and
 * the two delegates are plain nullable fields, set and read through paired setters and getters,
 * where null means none is registered.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import ai.meldavex.mobile.framework.exported.controllers.PermissionController
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.NativeOverlaysController
import ai.meldavex.mobile.framework.exported.plugin.hub.StorageController
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.BackButtonDelegate
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgentDelegate
import android.content.Context

class GlobalPluginAccess(private val plugin: Plugin) : GlobalPluginAccessPoint, org.koin.core.component.KoinComponent {
    /**
     * Forwards to the KoinComponent default implementation, which the private get helper then uses
     * to resolve dependencies.
     */
    override fun getKoin(): org.koin.core.Koin { return super.getKoin() }

    /**
     * Uses ConfigController.get() rather than the container, and lazy caches whatever that first
     * call returns.
     */
    private val configControllerLazy = lazy { ConfigController.get() }
    private val networkControllerLazy = lazy {
        get<NetworkController>()
    }


    /**
     * The overlays controller is bound to the activity resolved on first access and keeps that
     * activity for the life of this object.
     */
    private val nativeOverlaysLazy = lazy {
        NativeOverlaysController(get<androidx.appcompat.app.AppCompatActivity>())

    }

    private val permissionControllerLazy = lazy {
        PermissionController(get())
    }

    private val storageControllerLazy = lazy {
        StorageController(plugin.id, get<Context>())
    }

    /**
     * This is a public var, so callers can assign it directly as well as through
     * setAndroidLifecycleListener.
     */
    var lifecycleListener: AndroidLifecycleListener? = null
    private var backButtonDelegate: BackButtonDelegate? = null
    private var userAgentDelegate: UserAgentDelegate? = null

    /**
     * This value is not cached, so each call resolves the activity from the container again.
     */
    override fun getActivity(): androidx.appcompat.app.AppCompatActivity {
        return get()
    }

    override fun getAndroidLifecycleListener(): AndroidLifecycleListener? {
        return lifecycleListener
    }

    override fun getBackButtonDelegate(): BackButtonDelegate? {
        return backButtonDelegate
    }

    override fun getConfigController(): ConfigController {
        return configControllerLazy.value
    }

    override fun getNativeOverlaysController(): NativeOverlaysController {
        return nativeOverlaysLazy.value
    }

    override fun getNetworkController(): NetworkController {
        return networkControllerLazy.value
    }

    override fun getPermissionController(): PermissionController { return permissionControllerLazy.value }

    override fun getStorageController(): StorageController { return storageControllerLazy.value }

    override fun getUserAgentDelegate(): UserAgentDelegate? {
        return userAgentDelegate
    }

    override fun setAndroidLifecycleListener(listener: AndroidLifecycleListener?) {
        lifecycleListener = listener
    }

    override fun setBackButtonDelegate(delegate: BackButtonDelegate?) {
        this.backButtonDelegate = delegate
    }

    override fun setUserAgentDelegate(delegate: UserAgentDelegate?) {
        userAgentDelegate = delegate
    }

    // Resolves a dependency from the root scope of the dependency container.
    private inline fun <reified T : Any> get(): T = getKoin().get(T::class, null, null)
}
