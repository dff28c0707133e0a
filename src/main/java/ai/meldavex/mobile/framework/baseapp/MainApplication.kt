/*
 * Assembles the application. It lists the plugins the framework loads, sets how the
 * file-management download sheet is built, clears session cookies and turns on foreground relogin
 * at startup, and starts Grow analytics with settings read from resources. The plugin list is
 * built anew each time addedPlugins is read, and three plugins receive the same
 * config_derived.json file name.
 */
package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.Grow
import ai.meldavex.allianz.plugins.filemanagement.FileManagementPlugin
import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheetItem
import ai.meldavex.allianz.plugins.nativemenu.NativeMenu
import ai.meldavex.allianz.plugins.performancemonitoring.PerformanceMonitoring
import ai.meldavex.build.plugin.loader.Loader
import ai.meldavex.build.plugin.nativescreennonetwork.NativeScreenNoNetwork
import ai.meldavex.build.plugin.splashscreen.Splashscreen
import ai.meldavex.build.plugin.tracking.grow.TrackingGrow
import ai.meldavex.mobile.framework.BryjApplication
import ai.meldavex.mobile.framework.baseapp.plugins.customwebelements.CustomWebElementsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.forcelogout.ForceLogoutPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.loginheader.LoginHeaderPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.loginscript.LoginScriptPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.OptionallySaveCredentialsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.permissions.PermissionsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.ribmodification.RibModificationPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.stepswidth.StepsWidthFixPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.trackauthenticationmode.TrackAuthenticationModePlugin
import ai.meldavex.mobile.framework.baseapp.plugins.urlredirect.UrlRedirectPlugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.plugins.DefaultConfigPlugin
import android.annotation.SuppressLint

class MainApplication : BryjApplication() {
    /**
     * Installs a builder for the download bottom sheet that ignores its first argument, so only
     * the previewability flag changes the result. For example, a previewable file yields preview,
     * download, send, while any other file yields download, send.
     */
    private fun configure(plugin: FileManagementPlugin) {
        // Download, send, and preview first when the file can be previewed
        plugin.downloadBottomSheetBuilderDelegate = { _, couldBePreviewed ->
            val saveAction = arrayOf(DownloadBottomSheetItem.DefaultActions.downloadFile, DownloadBottomSheetItem.DefaultActions.sendFile)
            val actions = saveAction.toMutableList()
            if (couldBePreviewed) {
                actions.add(0, DownloadBottomSheetItem.DefaultActions.previewFile)
            }
            actions
        }
    }

    /**
     * Each read of this getter creates new plugin instances, and the lint suppression covers only
     * the getter.
     */
    @get:SuppressLint("MissingPermission")
    override val addedPlugins: List<Plugin> get() {
        val fileManagementPlugin =
            FileManagementPlugin().apply {
                configure(this)
            }
        // The framework receives the plugins in this list order. DefaultConfigPlugin,
        // OptionallySaveCredentialsPlugin and PerformanceMonitoring are all given the
        // config_derived.json name.
        return listOf(
            NativeMenu(this),
            Splashscreen(),
            NativeScreenNoNetwork(),
            LoginScriptPlugin(),
            TrackingGrow(this),
            DefaultConfigPlugin("config_derived.json"),
            fileManagementPlugin,
            UrlRedirectPlugin(),
            ForceLogoutPlugin(),
            OptionallySaveCredentialsPlugin("config_derived.json"),
            TrackAuthenticationModePlugin(),
            CustomWebElementsPlugin(),
            PermissionsPlugin(),
            StepsWidthFixPlugin(),
            RibModificationPlugin(),
            LoginHeaderPlugin(),
            PerformanceMonitoring("config_derived.json"),
            Loader(),
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Runs on each process start after the base setup, clearing session cookies before
        // foreground relogin is activated.
        ForceLogoutPlugin.clearSessionCookies()
        LoginScriptPlugin.activateRunForegroundRelogin()
    }

    override fun setupAnalytics() {
        // Grow starts only after the base analytics setup. Verbose logging is off and analytics is
        // enabled by default, while the domain, protocol and test mode come from string and
        // boolean resources.
        super.setupAnalytics()
        Grow.start(
            applicationContext,
            Grow.ConfigurationBuilder("YOUR_GROW_APP_KEY")
                .setAnalyticsEnabledByDefault(true)
                .setIsVerboseEnabled(false)
                // the server named by res/values/grow_settings.xml
                .setConfigurationDomain(getString(R.string.grow_configuration_domain))
                .setUrlProtocol(getString(R.string.grow_url_protocol))
                .setIsTestModeEnabled(resources.getBoolean(R.bool.grow_test_mode))
                .build(),
        )
    }
}
