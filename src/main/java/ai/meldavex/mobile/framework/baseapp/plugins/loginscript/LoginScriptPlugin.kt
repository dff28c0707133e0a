/*
 * The plugin's register and unregister do nothing, so its only effect comes from the companion.
 * The companion holds a script file name and a helper that turns on the runForegroundRelogin
 * experimental flag.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.loginscript

import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin.Info

class LoginScriptPlugin : Plugin {

    companion object {
        /**
         * This is a mutable var, so other code may replace it.
         */
        var FILENAME_SCRIPT = "login_script.js"

        /**
         * Sets the runForegroundRelogin flag to true.
         */
        fun activateRunForegroundRelogin() {
            // Nothing in this file sets the flag back to false.
            ExperimentalFlags.get().runForegroundRelogin = true
        }
    }

    override val id: String
        get() = "login_script"

    override val info: Info
        get() = Info("1.0.0", "1")

    /**
     * No listener or injection is added, and the config is ignored.
     */
    override fun register(accessPoint: PluginAccessPoint, config: String) {
    }

    override fun unregister() {
        // NOOP
    }
}
