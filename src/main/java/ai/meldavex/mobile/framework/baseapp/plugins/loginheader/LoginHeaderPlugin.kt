/*
 * Once web sections are ready, the plugin gives each section controller a script injection that
 * calls window.showHeaderAtLogin() in the End run type.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.loginheader

import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin.Info
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.WebSectionController

/**
 * Adds a script to every web section that shows the header at login.
 */
class LoginHeaderPlugin : Plugin {

    /**
     * The bundled script file; MainActivity adds it to the JS file names.
     */
    companion object {
        /**
         * This is a mutable var, so other code can replace the file name before it is read.
         */
        var FILENAME_SCRIPT = "fix_login_white_band.js"
    }

    override val id: String = "login_header"

    override val info: Info = Info("1.0.0", "1")

    /**
     * A new JsInjectionTyped is built on each call, so each controller gets its own instance.
     */
    private fun getHeaderScriptInjection(): JsInjectionTyped {
        return JsInjectionTyped(
            "window.showHeaderAtLogin();",
            JsInjection.RunType.End
        )
    }

    /**
     * The config argument is ignored.
     */
    override fun register(accessPoint: PluginAccessPoint, config: String) {
        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
            override fun onSectionsReady(controllers: List<WebSectionController>) {
                // The interface's default handling runs before the injections are added.
                super.onSectionsReady(controllers)
                controllers.forEach { sectionController ->
                    sectionController.addInjection(getHeaderScriptInjection())
                }
            }
        })
    }

    /**
     * The listener set in register is left in place.
     */
    override fun unregister() {
        // NOOP
    }

}
