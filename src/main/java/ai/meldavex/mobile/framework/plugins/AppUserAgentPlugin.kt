/*
 * Plugin that, when initialized, sets a user-agent delegate on the global access point; register
 * and unregister do nothing. The delegate's list holds exactly one entry. That entry is the user
 * agent passed to the constructor, or, when none was passed, a default built from the host app's
 * version name.
 */
package ai.meldavex.mobile.framework.plugins

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgent
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgentDelegate
import ai.meldavex.mobile.framework.shared.getSurroundingAppVersionName
import androidx.annotation.Keep

@Keep
class AppUserAgentPlugin(private val userAgent: UserAgent? = null) : Plugin{

    override suspend fun initialize(point: GlobalPluginAccessPoint) {
        point.userAgentDelegate = object : UserAgentDelegate{
            // Set once, when the delegate object is created inside initialize. The activity's
            // version name is therefore read a single time, not on each access to the list.
            override val userAgents: List<UserAgent> =
                listOf(userAgent ?: UserAgent("BryjApp", point.activity.getSurroundingAppVersionName()))
        }
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        //Do nothing
    }

    override fun unregister() {
        //Do nothing
    }

    override val id: String
        get() = "user-agent-plugin"

    override val info: Plugin.Info
        get() = Plugin.Info("0", "1")
}
