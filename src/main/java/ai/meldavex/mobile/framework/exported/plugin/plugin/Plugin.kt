package ai.meldavex.mobile.framework.exported.plugin.plugin

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint

/**
 * A plugin the hub initializes once, then registers with its JSON config when the config names its id.
 */
interface Plugin {
    val id: String
    val info: Info

    suspend fun initialize(accessPoint: GlobalPluginAccessPoint) {}

    fun register(accessPoint: PluginAccessPoint, config: String)

    fun unregister()

    data class Info(val version: String, val buildNumber: String)
}
