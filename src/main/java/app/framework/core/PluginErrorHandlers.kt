package app.framework.core

import android.content.Context
import android.view.View
import logging.Logger

/** Strict mode (`R.bool.sdk_strict_mode`): a plugin's failure is rethrown. */
class StrictPluginErrorHandler(private val context: Context?) : PluginErrorHandler {
    /**
     * In strict mode a missing native page is an error, not a blank view.
     */
    override fun getDefaultView(viewId: Int, url: String): View =
        throw UnsupportedOperationException("No plugin provides the native page $url")
    /**
     * Rethrows the same throwable, keeping its type and stack trace.
     */
    override fun onActionError(pluginId: String, throwable: Throwable) = throw throwable
    override fun onRegisterError(pluginId: String, throwable: Throwable) = throw throwable
    override fun onInitializeError(pluginId: String, throwable: Throwable) = throw throwable
}

/** Outside strict mode a plugin's failure is logged and the plugin left out; a missing page is an empty view. */
class LenientPluginErrorHandler(private val context: Context, private val localCache: LocalCache) : PluginErrorHandler {
    /**
     * An empty view with no content stands in for the missing page.
     */
    override fun getDefaultView(viewId: Int, url: String): View = View(context)
    /**
     * Only the throwable's toString is logged, not its stack trace.
     */
    override fun onActionError(pluginId: String, throwable: Throwable) = Logger.error("Plugin $pluginId failed an action: $throwable")
    override fun onRegisterError(pluginId: String, throwable: Throwable) = Logger.error("Plugin $pluginId failed to register: $throwable")
    override fun onInitializeError(pluginId: String, throwable: Throwable) = Logger.error("Plugin $pluginId failed to initialize: $throwable")
}
