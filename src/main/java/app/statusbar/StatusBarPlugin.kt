package app.statusbar

import ai.meldavex.mobile.framework.exported.listeners.SectionNavigationListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.plugins.statusbar.StatusBarConfig

class StatusBarPlugin : Plugin {
    /**
     * constant variables
     */
    override val id = "status-bar"
    override val info = Plugin.Info(
        "1",
        "1"
    )

    /**
     * global plugin access point
     */
    lateinit var _globalAccessPoint: GlobalPluginAccessPoint

    /**
     * individual plugin access point
     */
    var accessPoint: PluginAccessPoint? = null

    /**
     * initialize the plugin
     */
    override suspend fun initialize(globalPluginAccessPoint: GlobalPluginAccessPoint) {
        // register's activityProvider reads this lateinit field only when a callback fires, so
        // initialize must run before any section event.
        _globalAccessPoint = globalPluginAccessPoint
    }

    /**
     * register the plugin with its access point and config
     */
    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint

        // parse config
        val plainConfig = StatusBarConfig.fromJson(config)

        // register listener
        val listener = StatusBarSectionListener(
            plainConfig,
            sectionIndexProvider = { accessPoint.sectionNavigationController.activeSectionIndex },
            activityProvider = { _globalAccessPoint.activity }
        )
        // One listener object receives both SDK lifecycle and section navigation callbacks.
        accessPoint.setSdkLifecycleListener(listener)
        accessPoint.sectionNavigationController.setListener(listener)
    }

    /**
     * unregister the plugin when we're done
     */
    override fun unregister() {
        accessPoint?.setSdkLifecycleListener(null)
        // The section listener is swapped for a no-op object rather than cleared.
        accessPoint?.sectionNavigationController?.setListener(defaultListener)
        // With the access point nulled, the safe calls make repeated unregister calls do nothing.
        accessPoint = null
    }

    /**
     * default section listener so nothing happens if the plugin is unregistered
     */
    private val defaultListener = object : SectionNavigationListener() {}
}
