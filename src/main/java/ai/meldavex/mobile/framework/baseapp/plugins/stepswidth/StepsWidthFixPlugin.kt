/*
 * Widens the items of a five-column ordered list by running a small page script in the full-screen
 * browser. Registering installs a full-screen listener, and each time a browser opens it hands the
 * browser a JS injection that sets every `li` under the first `ol.cols-5` to 25% width. The access
 * point is kept so that unregistering can clear that listener.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.stepswidth

import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController
import ai.meldavex.mobile.framework.exported.listeners.FullScreenBrowserListener
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection

internal class StepsWidthFixPlugin: Plugin {
    override val id: String = "steps_width_fix_plugin"

    override val info: Plugin.Info = Plugin.Info(version = "1.0.0", buildNumber = "1")

    private var accessPoint: PluginAccessPoint? = null

    /**
     * If no `ol.cols-5` exists, `querySelector` returns null and the `getElementsByTagName` call
     * throws. The empty catch swallows that error, so pages without the list are left untouched.
     */
    private val script: String = "try { " +
            "var list = document.querySelector('ol.cols-5').getElementsByTagName('li'); " +
            "if (list) " +
            "for (let index = 0; index < list.length; index++) " +
            "list[index].style.width = '25%'; " +
            "} catch (error) { " +
            " }"

    private val scriptInjection = object : JsInjection {
        // The URL is ignored and only the Continuous run type is accepted, so the width fix is
        // offered on every page.
        override fun shouldBeCalled(url: String, type: JsInjection.RunType): Boolean {
            return type == JsInjection.RunType.Continuous
        }

        override val script: String
            get() = this@StepsWidthFixPlugin.script

        // The script returns nothing useful, so its result is discarded.
        override val resultHandler: (String, InjectionRunner) -> Unit
            get() = { _, _ -> }
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        accessPoint.setFullScreenListener(object : FullScreenBrowserListener {
            override fun onBrowserOpen(controller: FullScreenBrowserController) {
                super.onBrowserOpen(controller)
                controller.addScripts(listOf(scriptInjection))
            }
        })

       // Stored only so `unregister` can reach the same access point to remove the listener.
       this.accessPoint = accessPoint
    }

    override fun unregister() {
        accessPoint?.setFullScreenListener(null)
    }
}
