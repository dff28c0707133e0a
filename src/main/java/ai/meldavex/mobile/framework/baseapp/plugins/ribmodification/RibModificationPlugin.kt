/*
 * Hides or shows the main screen's tab bar depending on the URL loaded in one web section.
 * initialize captures the host activity, and register reads a regex from the JSON config and
 * installs a lifecycle listener. Once sections are ready, that listener attaches a page-start
 * listener to the section at SectionIndex.MENU. Each page start then sets the tab bar's visibility
 * by matching the URL against the regex.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.ribmodification

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.baseapp.util.SectionIndex
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Hides the tab bar while the fourth section shows a URL matching the configured regex.
 */
class RibModificationPlugin : Plugin {
    
    override val id = "rib_modification"
    override val info = Plugin.Info("1.0.0", "1")

    var activity: MainScreenActivity? = null

    override suspend fun initialize(point: GlobalPluginAccessPoint) {
        // The host activity must be a MainScreenActivity, or this cast throws.
        activity = point.activity as MainScreenActivity
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        val conf = Json.decodeFromString<JsonObject>(config)
        // The config must contain a primitive url_regex entry, and a missing key throws
        // NullPointerException.
        val urlRegexString = conf["url_regex"]!!.jsonPrimitive.content
        val urlRegex = Regex(urlRegexString)
        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                val section = controllers[SectionIndex.MENU]

                section.addListener(object : WebSectionListener() {

                    override fun onStarted(url: String) {
                        if (urlRegex.matches(url)) {
                            this@RibModificationPlugin.activity?.setTabBarVisibility(false)
                        } else {
                            this@RibModificationPlugin.activity?.setTabBarVisibility(true)
                        }
                    }

                })
            }

        })
    }

    override fun unregister() {
    }
}
