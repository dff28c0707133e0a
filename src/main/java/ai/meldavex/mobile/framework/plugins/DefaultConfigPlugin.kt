/*
 * Plugin whose only work is to ask the global config controller, during initialization, for the
 * config named by its constructor argument; register and unregister do nothing.
 */
package ai.meldavex.mobile.framework.plugins

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import androidx.annotation.Keep

@Keep
class DefaultConfigPlugin(private val configName: String) : Plugin {

    override suspend fun initialize(point: GlobalPluginAccessPoint) {
        // The name goes through unchanged, and the plugin keeps no reference to the controller
        // after this call.
        point.configController.requestNewConfig(configName)
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        //Do nothing
    }

    override fun unregister() {
        //Do nothing
    }

    override val id: String
        get() = "default-config-plugin"

    override val info: Plugin.Info
        get() = Plugin.Info("0", "1")
}
