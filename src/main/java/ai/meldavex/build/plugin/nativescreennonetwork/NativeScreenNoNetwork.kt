/*
 * Turns the plugin's JSON config into a no-network screen and refreshes whichever section is
 * showing once that screen is dismissed. The calls must come in order. initialize stores the
 * global access point. register then reads that access point to build the controller, and it
 * stores the section access point that reloadCurrentPage uses. unregister stops network callbacks
 * from reaching the controller.
 */
package ai.meldavex.build.plugin.nativescreennonetwork

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class NativeScreenNoNetwork : Plugin {
    override val id: String = "native_screen_no_internet"

    override val info: Plugin.Info = Plugin.Info("1.0.7", "1")

    /**
     * Set only in register, so calling reloadCurrentPage before register throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accessPoint: PluginAccessPoint
    private lateinit var globalAccessPoint: GlobalPluginAccessPoint

    private var noNetworkViewController: NoNetworkViewController? = null

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint
        // Decoding throws a SerializationException if the config is malformed or lacks a required
        // field, and in that case no controller is created.
        val moduleConfig: PluginNativeScreenNoNetwork = Json.decodeFromString(config)
        // The trailing lambda is the controller's onDismiss, run when the refresh button is tapped
        // while connected.
        noNetworkViewController = NoNetworkViewController(
            globalAccessPoint,
            moduleConfig
        ) {
            reloadCurrentPage()
        }
    }

    private fun reloadCurrentPage() {
        val index = accessPoint.sectionNavigationController.activeSectionIndex
        // An index of -1 means the login section is active
        val sectionController = if (index == -1) {
            accessPoint.loginSectionController
        } else {
            // getOrNull returns null for an index past the end (for example index 4 with three
            // sections), so nothing is refreshed.
            accessPoint.sectionControllers.getOrNull(index)
        }

        sectionController?.refresh()
    }

    override fun unregister() {
        // Only detaches the listener, so later connection losses no longer show the screen.
        noNetworkViewController?.let { globalAccessPoint.networkController.removeListener(it) }
    }
}
