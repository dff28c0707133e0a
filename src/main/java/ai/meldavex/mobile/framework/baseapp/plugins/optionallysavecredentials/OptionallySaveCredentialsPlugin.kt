/*
 * initialize must run before sections become ready, because the listener reads the lateinit
 * globalAccessPoint. When sections are ready, the current user id is hashed and compared with the
 * stored hash. For a different user, the plugin shows the dialog, records the new hash and resets
 * the flag to false. For the same user, the stored credentials are cleared unless the flag is
 * true.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController

import android.os.Bundle

/**
 * Asks the member whether to save their credentials when a different user logs in.
 * Saved credentials are cleared unless the member allowed saving them (false by default).
 */
class OptionallySaveCredentialsPlugin(private val configName: String = "config.json") : Plugin {

    private lateinit var globalAccessPoint: GlobalPluginAccessPoint
    private lateinit var accessPoint: PluginAccessPoint
    override val id: String = "optionally_save_credentials"
    override val info: Plugin.Info = Plugin.Info("1.0.0", "1")

    /**
     * The file is chosen once, on first use, from configName, and it matches the file the dialog
     * clears on deny.
     */
    private val loginInfoPrefs: LoginInfoPreferences by lazy {
        LoginInfoPreferences.fromConfigName(globalAccessPoint.activity, configName)
    }

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint
        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                optionallySaveCredentials()
            }

        })
    }

    override fun unregister() {
        // This throws if register was never called, because accessPoint is lateinit.
        accessPoint.setSdkLifecycleListener(null)
    }

    private fun optionallySaveCredentials() {
        // A null or blank id makes the method return without doing anything.
        val userId = accessPoint.userSessionController.userId?.takeIf { it.isNotBlank() }
        val shaUserId = userId?.sha256() ?: return
        val prefs = OptionallySaveCredentialsPreferences(globalAccessPoint.activity)
        // lastLogin is null on first run, so any user counts as different.
        if (shaUserId != prefs.lastLogin) {
            val fragment = OptionallySaveCredentialsDialogFragment()
            val args = Bundle().apply {
                putString(OptionallySaveCredentialsDialogFragment.CONFIG_NAME, configName)
            }
            fragment.arguments = args
            fragment.show(globalAccessPoint.activity.supportFragmentManager, OptionallySaveCredentialsDialogFragment.TAG)
            // The hash and the false flag are saved before the user answers. If the dialog is
            // dismissed, the next run for the same user clears the credentials.
            prefs.lastLogin = shaUserId
            prefs.shouldSaveCredentials = false
        } else if (!prefs.shouldSaveCredentials) {
            loginInfoPrefs.clearCredentials()
        }
    }

}
