/*
 * Enforces logout on the web sections through two routes. An idle timer shows a countdown dialog,
 * and when the countdown ends unconfirmed, window.doForceLogout() is injected into every section,
 * including the login section. ForceLogoutManager receives the app's Android lifecycle events and
 * fires timeout listeners that either inject a background-logout script or show the dialog with
 * the time left. initialize must run before register, because register and the listeners use both
 * managers. Any section event restarts the idle timer.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout

import ai.meldavex.mobile.framework.baseapp.R
import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin.Info
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.content.Context
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import kotlin.properties.Delegates
import java.util.Locale
import java.util.concurrent.TimeUnit

class ForceLogoutPlugin : Plugin {
    override val id = "force_logout"

    override val info = Info("1.0.0", "1")

    /**
     * Reading this before register assigns it throws IllegalStateException. It is set true on
     * register and cleared by a successful login or after the first finished page load.
     */
    internal var shouldLogout by Delegates.notNull<Boolean>()

    internal lateinit var forceLogoutManager: ForceLogoutManager

    private lateinit var globalAccessPoint: GlobalPluginAccessPoint
    private lateinit var noInteractionManager: NoInteractionManager

    private var accessPoint: PluginAccessPoint? = null
    /**
     * One shared instance is added to every section. The lambda runs only on later events, so
     * noInteractionManager is set by then.
     */
    private val listener: AnyEventWebSectionListener = AnyEventWebSectionListener {
        noInteractionManager.resetTimer()
    }

    /**
     * The login controller, when present, is appended after the other sections. Otherwise the
     * section list is returned as it is.
     */
    private fun getAllSectionControllers(accessPoint: PluginAccessPoint): List<WebSectionController> {
        val loginController = accessPoint.loginSectionController
        val webSectionControllers = accessPoint.sectionControllers
        return if (loginController != null) {
            webSectionControllers.plus(loginController)
        } else {
            webSectionControllers
        }
    }

    /**
     * Does nothing until register has stored an access point.
     */
    private fun runScriptInAllSections(jsInjectionSingleShot: JsInjectionSingleShot = forceLogoutScript) {
        accessPoint?.run {
            getAllSectionControllers(this).forEach { controller ->
                controller.runScript(jsInjectionSingleShot)
            }
        }
    }

    /**
     * Creates the managers that register and every listener rely on, so it must complete before
     * register.
     */
    override suspend fun initialize(accessPoint: GlobalPluginAccessPoint) {
        super.initialize(accessPoint)
        globalAccessPoint = accessPoint
        forceLogoutManager = ForceLogoutManager(globalAccessPoint)
        noInteractionManager = NoInteractionManager()
    }

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint

        forceLogoutManager.timeOutListener = TimeoutListener {
            runBackgroundLogoutScript(this)
        }

        forceLogoutManager.noInteractionTimeoutListener = TimeoutListener {
            showTimeOutDialog(this)
        }

        shouldLogout = true

        // Hands Android lifecycle events to forceLogoutManager, which decides when its two timeout
        // listeners fire.
        globalAccessPoint.androidLifecycleListener = forceLogoutManager

        accessPoint.sdkLifecycleListener = object : SdkLifecycleListener {

            // The login screen needs no idle dialog, so the timer is stopped and the manager's
            // state reset here.
            override fun onLoginSectionReady(controller: WebSectionController) {
                super.onLoginSectionReady(controller)
                noInteractionManager.stopTimer()
                forceLogoutManager.reset()
            }

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                super.onSectionsReady(controllers)
                controllers.forEach {
                    it.addListener(listener)
                }
                // The check and the reset of shouldLogout make forceLogout run only on the first
                // finished page load after register, not on later loads.
                controllers.forEach {
                    it.addListener(object : WebSectionListener() {
                        override fun onFinished(url: String) {
                            if (shouldLogout) {
                                forceLogoutManager.forceLogout()
                                shouldLogout = false
                            }
                        }
                    })
                }

                // Starts idle tracking. If the manager already reports a timeout, the dialog
                // appears with the default 30-second countdown.
                noInteractionManager.resetTimer()
                if (forceLogoutManager.isTimeout()) {
                    forceLogoutManager.reset()
                    showDialog(globalAccessPoint.activity)
                }
            }
        }

        // The dialog is shown only while the activity is at least STARTED.
        noInteractionManager.setTimeOutListener(TimeoutListener {
            showDialogIfStarted(this)
        })

        // Clearing the flag here stops the first-page-load logout from firing after the user has
        // just logged in.
        accessPoint.loginEventListener = object : LoginEventListener() {
            override fun onLoginSuccessful() {
                super.onLoginSuccessful()
                shouldLogout = false
            }
        }

    }

    override fun unregister() {
        accessPoint?.sdkLifecycleListener = null
        forceLogoutManager.timeOutListener = null
        forceLogoutManager.noInteractionTimeoutListener = null
        noInteractionManager.setTimeOutListener(null)
        globalAccessPoint.androidLifecycleListener = null
    }

    /**
     * The countdown length defaults to 30,000 ms. Confirming restarts the idle timer and dismisses
     * the dialog, which prevents the logout in onFinish.
     */
    private fun showDialog(context: Context, timeOut: Long = 30_000L) {
        val dialog = AlertDialog.Builder(context).run {
            setTitle(context.getString(R.string.force_logout_title))
            setMessage(context.getString(R.string.force_logout_description))
            setPositiveButton(
                context.getString(R.string.force_logout_confirm)
            ) { dialogInterface, _ ->
                noInteractionManager.resetTimer()
                dialogInterface.dismiss()
            }
            create()
        }


        // The countdown starts when the dialog is shown, not when it is created. It ticks every
        // 100 ms.
        dialog.setOnShowListener {
            val confirmation = (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            val confirmationText = confirmation.text
            object : CountDownTimer(timeOut, DateUtils.SECOND_IN_MILLIS / 10) {
                override fun onTick(millisUntilFinished: Long) {
                    // The original label gets the seconds left, rounded up. For example, 29,950 ms
                    // gives 29 + 1 = 30.
                    confirmation.text = String.format(
                        Locale.getDefault(), "%s (%d)",
                        confirmationText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
                    )
                }

                override fun onFinish() {
                    // A dialog that was already confirmed is no longer showing, so no logout
                    // script runs.
                    if (it.isShowing) {
                        it.dismiss()
                        runScriptInAllSections(forceLogoutScript)
                    }
                }
            }.start()
        }
        dialog.show()
    }

    /**
     * The getter builds a new single-shot injection on each access.
     */
    private val forceLogoutScript: JsInjectionSingleShot
        get() = JsInjectionSingleShot(
            """
              window.doForceLogout()
            """.trimIndent()
        )

    private val forceLogoutAfterBackgroundScript: JsInjectionSingleShot
        get() = JsInjectionSingleShot(
            """
              window.doForceLogoutAfterBackground()
            """.trimIndent()
        )

    companion object {
        fun clearSessionCookies() {
            CookieManager.getInstance().removeSessionCookies { clearSessionCookiesCallback(it) }
        }

        private fun clearSessionCookiesCallback(aBoolean: Boolean) {}
        // Used by timeOutListener to inject the background-specific logout into every section.
        private fun runBackgroundLogoutScript(self: ForceLogoutPlugin) {
            self.runScriptInAllSections(self.forceLogoutAfterBackgroundScript)
        }

        // Uses the manager's remaining time as the countdown length instead of the 30-second
        // default.
        private fun showTimeOutDialog(self: ForceLogoutPlugin) {
            self.run {
                if (globalAccessPoint.activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    showDialog(globalAccessPoint.activity, forceLogoutManager.timeUntilTimeOut())
                }
            }
        }

        private fun showDialogIfStarted(self: ForceLogoutPlugin) {
            self.run {
                if (globalAccessPoint.activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    showDialog(globalAccessPoint.activity)
                }
            }
        }
    }

}
