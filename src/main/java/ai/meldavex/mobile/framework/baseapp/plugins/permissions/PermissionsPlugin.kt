/*
 * Connects PermissionController to the plugin lifecycle. initialize builds the controller for the
 * host activity, register hooks a login listener that asks it to prompt, and unregister drops it.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.permissions

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin

/**
 * Permission plugin for requesting Android permissions
 */
class PermissionsPlugin : Plugin {

    override val id = "permissions"
    override val info = Plugin.Info("1.0.0", "1")

    /**
     * Null until initialize runs, and again after unregister.
     */
    private var permissionController: PermissionController? = null

    override suspend fun initialize(point: GlobalPluginAccessPoint) {
        super.initialize(point)
        permissionController = PermissionController(point.activity)
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        // Listen for login to request notification permission
        accessPoint.setLoginEventListener(object : LoginEventListener() {
            override fun onLoginSuccessful() {
                super.onLoginSuccessful()
                // Because of the safe call, a login before initialize or after unregister does
                // nothing.
                permissionController?.requestNotificationPermissionIfNeeded()
            }
        })
    }

    override fun unregister() {
        permissionController = null
    }
}
