/*
 * Registers a plugin that reacts when the login section becomes ready by adding a script injection
 * to that section's controller. The script calls a page-side function and is set to run at the End
 * run type. The lifecycle listener installed in register is the only path into the injection
 * helper, and unregister does nothing.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.customwebelements

import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import ai.meldavex.mobile.framework.section.WebSectionController

class CustomWebElementsPlugin : Plugin {
    override val id: String = "custom_web_elements"
    override val info: Plugin.Info = Plugin.Info("1.0.0", "1")

    private fun addUrgenceButtonInjection(controller: WebSectionController) {
        val js = "window.BryjBuildCustom.addUrgenceButton();"
        controller.addInjection(JsInjectionTyped(js, JsInjection.RunType.End))
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
            override fun onLoginSectionReady(controller: WebSectionController) {
                // Keeps the listener interface's default handling before adding this plugin's
                // injection.
                super.onLoginSectionReady(controller)
                // Each controller reported ready gets its own injection.
                addUrgenceButtonInjection(controller)
            }
        })
    }

    override fun unregister() {

    }
}
