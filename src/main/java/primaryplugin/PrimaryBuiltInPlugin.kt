package primaryplugin

import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin

/**
 * The built-in "internal-navigate-up" plugin: the presenter always gives it an (empty) config
 * entry, so it is registered first, ahead of the added plugins. It carries no content of its own.
 */
class PrimaryBuiltInPlugin : Plugin {
    override val id = "internal-navigate-up"
    override val info = Plugin.Info("1", "1")
    var accessPoint: PluginAccessPoint? = null

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        // The access point is held only between register and unregister; unregister clears it so
        // that no old hub is kept.
        this.accessPoint = accessPoint
    }

    override fun unregister() {
        accessPoint = null
    }
}
