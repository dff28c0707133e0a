/*
 * Measures app start-up and login with Firebase traces by attaching three listeners to the access
 * point in register. The splash listener brackets the splash screen. The lifecycle listener adds a
 * per-section web listener to every section and starts the persistent login trace when stored
 * preferences say the user was logged in last time. It also times the first launch until the
 * active section has loaded enough. The login listener ends or drops that trace, and this listener
 * shares persistentLoginTrace and wasReLoginRequired with the lifecycle listener. initialize must
 * run before onLoginSectionReady, because wasLoggedInLastTime reads the lateinit
 * globalAccessPoint.
 */
package ai.meldavex.allianz.plugins.performancemonitoring

import ai.meldavex.allianz.plugins.performancemonitoring.util.get
import ai.meldavex.allianz.plugins.performancemonitoring.util.onLoadedEnough
import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener
import ai.meldavex.mobile.framework.section.WebSectionController

import android.content.Context
import android.util.Log

/**
 * Records Firebase performance traces for the splash screen, the first launch of the
 * default section, section page loads and the persistent login.
 */
class PerformanceMonitoring(private val configFileName: String) : Plugin {

    override val id = "performance_monitoring"
    override val info = Plugin.Info("1.0.0", "1")

    private val splashScreenTrace = TraceWrapper("splash_screen")
    internal val homePageLaunch = TraceWrapper("default_section_first_launch")
    /**
     * Set to true by onReLoginRequired and reset only when a persistent login trace starts;
     * finishWithSuccess records it as the re_login attribute.
     */
    private var wasReLoginRequired: Boolean = false
    /**
     * Null whenever no persistent login is being measured; every use goes through ?., so events
     * arriving after a finish or cancel do nothing.
     */
    private var persistentLoginTrace: TraceWrapper? = null

    private lateinit var globalAccessPoint: GlobalPluginAccessPoint

    // The credentials id is the config file name without "config" and ".json"
    private val mDelegate: CredsIdDelegate = object : CredsIdDelegate {
        // Removes every occurrence of both substrings, e.g. "configabc.json" gives "abc".
        override fun getCredsId(): String = configFileName.replace("config", "").replace(".json", "")
    }


    private fun cancelTracking() {
        // Drops the reference without calling safeStop, so this attempt is not stopped here and
        // later events cannot touch it.
        persistentLoginTrace = null
    }

    private fun finishWithSuccess() {
        // The attribute is put before the stop because safeStop clears the wrapper's trace, after
        // which putAttr does nothing.
        persistentLoginTrace?.putAttr("re_login", wasReLoginRequired.toString())
        persistentLoginTrace?.safeStop()
        persistentLoginTrace = null
    }

    private fun log(message: String) {
        Log.d("PersistentLoginPerf", message)
    }

    private fun wasLoggedInLastTime(): Boolean {
        val credsId = mDelegate.credsId
        val preferences =
            globalAccessPoint.activity.getSharedPreferences("login_info" + credsId, Context.MODE_PRIVATE)

        // false is passed as the default for the wasLoggedInLastTime key in the "login_info" +
        // credsId preferences file.
        return preferences["wasLoggedInLastTime", false]
    }

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
    }


    override fun register(accessPoint: PluginAccessPoint, config: String) {
        // safeStart ignores a repeated show while a trace runs; hide stops and clears it, so the
        // next show begins a new trace.
        accessPoint.splashscreenListener = object : SplashscreenListener {
            override fun onSplashScreenToBeHidden() {
                splashScreenTrace.safeStop()
            }

            override fun onSplashScreenToBeShown() {
                splashScreenTrace.safeStart()
            }
        }


        accessPoint.sdkLifecycleListener = object : SdkLifecycleListener {

            override fun onLoginSectionReady(controller: WebSectionController) {
                try {
                    // Index -1 makes the login section's page loads report under the login tag.
                    controller.addListener(WebPerformanceListener(-1))
                    if (wasLoggedInLastTime()) {
                        wasReLoginRequired = false
                        persistentLoginTrace = TraceWrapper("persistent_login")
                        persistentLoginTrace?.safeStart()
                    }
                } catch (all: Exception) {
                    all.printStackTrace()
                    cancelTracking()
                }
            }

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                homePageLaunch.safeStart()
                controllers.forEachIndexed { index, controller ->
                    controller.onLoadedEnough {
                        // activeSectionIndex is read when each callback fires, so with three
                        // controllers and active index 1 only controller 1's callback stops the
                        // launch trace.
                        if (index == accessPoint.sectionNavigationController.activeSectionIndex) {
                            homePageLaunch.safeStop()
                        }
                    }
                    controller.addListener(WebPerformanceListener(index))
                }
                // Reaching the sections closes any still-running persistent login trace as a
                // success.
                finishWithSuccess()
            }
        }

        accessPoint.loginEventListener = object : LoginEventListener() {
            override fun onLoggedIn() {
                super.onLoggedIn()
                log("onLoggedIn")
                finishWithSuccess()
            }

            override fun onLoggedOut() {
                super.onLoggedOut()
                log("onLoggedOut")
                cancelTracking()
            }

            override fun onLoginFailed() {
                super.onLoginFailed()
                log("onLoginFailed")
                // Only marks the trace; it keeps running, so a later success stop reports
                // login_failed as true.
                persistentLoginTrace?.putAttr("login_failed", "true")
            }

            override fun onLoginRequired() {
                super.onLoginRequired()
                log("onLoginRequired")
                // The user must log in manually, so the persistent login measurement is abandoned.
                cancelTracking()
            }

            override fun onLoginSuccessful() {
                super.onLoginSuccessful()
                log("onLoginSuccessful")
                finishWithSuccess()
            }

            override fun onReLoginRequired() {
                super.onReLoginRequired()
                log("onReLoginRequired")
                wasReLoginRequired = true
            }
        }
    }

    override fun unregister() {}
}
