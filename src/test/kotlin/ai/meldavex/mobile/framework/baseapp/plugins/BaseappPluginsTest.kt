package ai.meldavex.mobile.framework.baseapp.plugins

import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.baseapp.R
import ai.meldavex.mobile.framework.baseapp.plugins.customwebelements.CustomWebElementsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.forcelogout.ForceLogoutPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.loginheader.LoginHeaderPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.OptionallySaveCredentialsDialogFragment
import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.OptionallySaveCredentialsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.permissions.PermissionsPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.ribmodification.RibModificationPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.stepswidth.StepsWidthFixPlugin
import ai.meldavex.mobile.framework.baseapp.plugins.trackauthenticationmode.TrackAuthenticationModePlugin
import ai.meldavex.mobile.framework.baseapp.plugins.urlredirect.UrlRedirectPlugin
import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.plugins.DefaultConfigPlugin
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.Manifest
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.framework.core.GlobalPluginAccess
import app.framework.core.PluginAccessPointImpl
import app.framework.core.ProgressTracker
import app.login.session.LoginInfoRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.time.Duration
import ai.meldavex.mobile.framework.R as FrameworkR

/**
 * The app's own plugins driven as the hub drives them: initialized with the app's GlobalPluginAccess,
 * registered with its PluginAccessPointImpl and their entry of the bundled config_derived.json. The
 * sections are recorders whose listeners the test calls as a page would; the host is a plain
 * AppCompatActivity, or the started MainActivity where the plugin needs the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class BaseappPluginsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private var activeSection = 1
    private val navigation = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProgressTracker::class.java)) { _, method, args ->
        when (method.name) {
            "getCount" -> activeSection
            "setCount" -> { activeSection = args[0] as Int; calls += "switch to $activeSection"; null }
            else -> null
        }
    } as ProgressTracker
    private val runner = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InjectionRunner::class.java)) { _, _, _ -> null } as InjectionRunner
    private lateinit var global: GlobalPluginAccess
    private lateinit var point: PluginAccessPointImpl

    /** A section that records what it is handed and keeps its listeners, so the test can play page loads. */
    private inner class Section(val name: String) {
        val listeners = mutableListOf<WebSectionListener>()
        val injections = mutableListOf<JsInjection>()
        var newWindow: ((WebView) -> Unit)? = null

        @Suppress("UNCHECKED_CAST")
        val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebSectionController::class.java)) { _, method, args ->
            when (method.name) {
                "addListener" -> listeners += args[0] as WebSectionListener
                "addInjection" -> injections += args[0] as JsInjection
                "runScript" -> calls += "$name run ${(args[0] as JsInjectionSingleShot).script}"
                "setNewWindowCreatedDelegate" -> newWindow = args[0] as (WebView) -> Unit
                "goBack", "showProgress", "hideProgress" -> calls += "$name ${method.name}"
                "dropToDefault" -> calls += "$name dropToDefault ${args[0]}"
            }
            null
        } as WebSectionController

        fun started(url: String) = listeners.toList().forEach { it.onStarted(url) }
        fun finished(url: String) = listeners.toList().forEach { it.onFinished(url) }
    }

    private val sections = listOf(Section("section0"), Section("section1"), Section("section2"), Section("section3"))
    private val login = Section("login")

    private fun start(plugin: Plugin, host: AppCompatActivity = activity) {
        loadKoinModules(module {
            single<AppCompatActivity> { host }
            single<ProgressTracker> { navigation }
        })
        global = GlobalPluginAccess(plugin)
        point = PluginAccessPointImpl(plugin)
        val config = JSONObject(activity.assets.open("config_derived.json").reader().readText())
            .getJSONObject("plugins").getJSONObject(plugin.id).toString()
        runBlocking { plugin.initialize(global) }
        plugin.register(point, config)
        point.sectionControllers = sections.map { it.controller }
        point.loginSectionController = login.controller
    }

    private fun sectionsReady() = point.sdkLifecycleListener!!.onSectionsReady(sections.map { it.controller })

    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun prefs(name: String) = activity.getSharedPreferences(name, 0)

    private fun ranEverywhere(script: String) =
        (sections.map { it.name } + "login").map { "$it run $script" }

    @After
    fun stopDependencyInjection() = stopKoin()

    @Test
    fun forceLogoutLogsOutOnTheFirstFinishedPageAndAfterFiveMinutesInTheBackground() {
        start(ForceLogoutPlugin())
        sectionsReady()
        sections[0].finished("http://127.0.0.1:8080/assurances/")
        sections[1].finished("http://127.0.0.1:8080/documents/")
        assertEquals(ranEverywhere("window.doForceLogoutAfterBackground()"), calls)

        calls.clear()
        global.androidLifecycleListener!!.onStop()
        val stored = prefs("force_logout").getLong("last_time_in_background", 1L)
        assertTrue(System.currentTimeMillis() - stored < 60_000)
        prefs("force_logout").edit().putLong("last_time_in_background", stored - 6 * 60_000).commit()
        global.androidLifecycleListener!!.onResume()

        assertEquals(ranEverywhere("window.doForceLogoutAfterBackground()"), calls)
        assertEquals(1L, prefs("force_logout").getLong("last_time_in_background", 0L))
    }

    @Test
    fun forceLogoutWarnsAfterFourAndAHalfIdleMinutesAndConfirmingKeepsTheSession() {
        start(ForceLogoutPlugin())
        sectionsReady()
        idle(Duration.ofSeconds(271))

        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.force_logout_description), dialog.message())
        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(confirm.text.startsWith("${activity.getString(R.string.force_logout_confirm)} ("))

        confirm.performClick()
        idle(Duration.ofSeconds(31))
        assertFalse(dialog.isShowing)
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun forceLogoutRunsThePageLogoutWhenTheCountdownEndsUnanswered() {
        start(ForceLogoutPlugin())
        sectionsReady()
        idle(Duration.ofSeconds(271))
        idle(Duration.ofSeconds(30))

        assertFalse(latestDialog().isShowing)
        assertEquals(ranEverywhere("window.doForceLogout()"), calls)
    }

    @Test
    fun anotherUserIsAskedWhetherToKeepCredentialsAndDenyingClearsThem() {
        val repository = GlobalContext.get().get<LoginInfoRepository>()
        runBlocking { DefaultConfigPlugin("config_derived.json").let { it.initialize(GlobalPluginAccess(it)) } }
        repository.stageCredentials("alice", "secret")
        repository.save()
        assertTrue(prefs("login_info_derived").contains("login"))

        start(OptionallySaveCredentialsPlugin("config_derived.json"))
        sectionsReady()
        idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag(OptionallySaveCredentialsDialogFragment.TAG) as DialogFragment
        val dialog = fragment.dialog as AlertDialog
        assertEquals(activity.getString(R.string.biometrics_permission_message), dialog.message())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()

        assertFalse(prefs("login_info_derived").contains("login"))
        assertFalse(prefs("login_info_derived").contains("password"))
        assertFalse(prefs("optionally_save_credentials").getBoolean("should_save_credentials", true))
    }

    @Test
    fun loginShowsTheNotificationRationaleThenTheSystemRequestOncePerFiftySessions() {
        start(PermissionsPlugin())
        point.loginEventListener!!.onLoginSuccessful()

        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.notification_rationale), dialog.message())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(
            listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )

        point.loginEventListener!!.onLoginSuccessful()
        assertEquals(dialog, latestDialog())
        assertEquals(2, prefs("permissions_sp").getInt("session_count", 0))
    }

    @Test
    fun urlRedirectSendsHomePagesBackToTheFirstSectionAndChecksNewWindowsForPrintContent() {
        start(UrlRedirectPlugin())
        sectionsReady()
        assertTrue(sections[0].injections.isEmpty())
        val watchers = (1..3).map { sections[it].injections.single() }
        watchers.forEach {
            assertEquals("location.href", it.script)
            assertTrue(it.shouldBeCalled("http://127.0.0.1:8080/", JsInjection.RunType.Continuous))
        }

        watchers[0].resultHandler("\"http://127.0.0.1:8080/espace-client/\"", runner)
        idle()
        assertEquals(listOf("section1 goBack", "switch to 0"), calls)

        calls.clear()
        watchers[2].resultHandler("\"http://127.0.0.1:8080/espace-client/\"", runner)
        idle()
        assertEquals(listOf("section3 dropToDefault true"), calls)

        calls.clear()
        val window = WebView(activity)
        sections[0].newWindow!!(window)
        idle(Duration.ofSeconds(1))
        assertEquals(listOf("section0 showProgress", "section0 hideProgress"), calls)
        assertEquals("!!document.getElementById('print-content');", shadowOf(window).lastEvaluatedJavascript)
    }

    @Test
    fun ribModificationHidesTheTabBarWhileTheMenuSectionShowsTheRibPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen applies the bundled config (read off the main thread) and builds its sections.
        val deadline = System.currentTimeMillis() + 20_000
        while (main.presenter.sections.size < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        val tabBar = main.findViewById<View>(FrameworkR.id.tabBar)
        start(RibModificationPlugin(), host = main)
        sectionsReady()

        sections[3].started("http://127.0.0.1:8080/menu/rib/")
        assertEquals(View.GONE, tabBar.visibility)
        sections[3].started("http://127.0.0.1:8080/menu/")
        assertEquals("state ${main.presenter.state}, ${main.presenter.sections.size} sections", View.VISIBLE, tabBar.visibility)
    }

    @Test
    fun stepsWidthFixHandsItsContinuousScriptToTheFullScreenBrowser() {
        val scripts = mutableListOf<JsInjection>()
        val browser = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FullScreenBrowserController::class.java)) { _, method, args ->
            if (method.name == "addScripts") scripts += (args[0] as List<*>).map { it as JsInjection }
            null
        } as FullScreenBrowserController
        start(StepsWidthFixPlugin())
        point.fullScreenListener!!.onBrowserOpen(browser)

        val script = scripts.single()
        assertTrue(script.script.contains("document.querySelector('ol.cols-5').getElementsByTagName('li')"))
        assertTrue(script.script.contains("list[index].style.width = '25%'"))
        assertTrue(script.shouldBeCalled("http://127.0.0.1:8080/", JsInjection.RunType.Continuous))
        assertFalse(script.shouldBeCalled("http://127.0.0.1:8080/", JsInjection.RunType.End))
    }

    @Test
    fun loginHeaderShowsTheHeaderAtTheEndOfEachSectionLoad() {
        start(LoginHeaderPlugin())
        sectionsReady()

        sections.forEach {
            val injection = it.injections.single()
            assertEquals("window.showHeaderAtLogin();", injection.script)
            assertTrue(injection.shouldBeCalled("http://127.0.0.1:8080/", JsInjection.RunType.End))
            assertFalse(injection.shouldBeCalled("http://127.0.0.1:8080/", JsInjection.RunType.Start))
        }
    }

    @Test
    fun customWebElementsAddsTheUrgenceButtonToTheLoginSection() {
        start(CustomWebElementsPlugin())
        point.sdkLifecycleListener!!.onLoginSectionReady(login.controller)

        val injection = login.injections.single()
        assertEquals("window.BryjBuildCustom.addUrgenceButton();", injection.script)
        assertTrue(injection.shouldBeCalled("http://127.0.0.1:8080/login/", JsInjection.RunType.End))
    }

    @Test
    fun loginScriptTurnsForegroundReloginOffAtAppStart() {
        assertFalse(ExperimentalFlags.get().runForegroundRelogin)
    }

    @Test
    fun trackAuthenticationModeAddsItsUserAgentAndTellsPagesThePasswordLogin() {
        start(TrackAuthenticationModePlugin())
        assertEquals("FixMetrics/3.0.0 ()", global.userAgentDelegate!!.userAgents.single().toString())
        point.sdkLifecycleListener!!.onLoginSectionReady(login.controller)
        sectionsReady()

        sections[0].started("http://127.0.0.1:8080/assurances/")
        assertEquals(emptyList<String>(), calls)

        point.loginEventListener!!.onLoginSuccessful()
        sections[0].started("http://127.0.0.1:8080/assurances/")
        val script = "window.setAuthMode && window.setAuthMode('password');"
        assertEquals(listOf("login run $script", "section0 run $script"), calls)
    }
}
