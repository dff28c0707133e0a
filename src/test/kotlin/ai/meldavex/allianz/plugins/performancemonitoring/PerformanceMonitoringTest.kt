/*
 * Drives the performance-monitoring plugin and reads back the Firebase Performance traces it
 * started and stopped, by name, attribute and state. Two routes exist. startApp builds
 * MainActivity and lets the hub register the plugin. start() does the same by hand in a fixed
 * order: clear traces, write the login flag, load the Koin modules, initialize, then register with
 * the plugin's config entry. Tests then call the listeners left on point in the order a real
 * session fires them.
 */
package ai.meldavex.allianz.plugins.performancemonitoring

import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import androidx.appcompat.app.AppCompatActivity
import app.framework.core.GlobalPluginAccess
import app.framework.core.PluginAccessPointImpl
import app.framework.core.NavigationRepository
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/**
 * Jobs: the started app (MainActivity, its hub registering the plugin from the bundled config's
 * `performance_monitoring` entry). Persistent-login rules need a stored login flag and a login section the
 * bundled config has not: there the plugin is driven as the hub drives it (initialize with GlobalPluginAccess,
 * register with a PluginAccessPointImpl; sections are recorders whose listeners the test calls as a page load
 * would). The traces are what the Firebase Performance stand-in recorded.
 */
@RunWith(RobolectricTestRunner::class)
class PerformanceMonitoringTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val plugin = PerformanceMonitoring("config_derived.json")
    /**
     * The tests read sdkLifecycleListener and loginEventListener from this after register, and
     * `!!` throws if either was not set.
     */
    private val point = PluginAccessPointImpl(plugin)
    /**
     * Index the navigation reports as active; with the two sections of the first-launch test it
     * selects sections[1], the second one.
     */
    private val activeSection = 1
    /**
     * Answers only getCount, with activeSection; every other call returns null, which a proxy
     * cannot unbox for a primitive return type.
     */
    private val navigation = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NavigationRepository::class.java)) { _, method, _ ->
        if (method.name == "getCount") activeSection else null
    } as NavigationRepository

    /** A section whose listeners are kept, so the test can play its page loads. */
    private inner class Section {
        val listeners = mutableListOf<WebSectionListener>()
        val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebSectionController::class.java)) { _, method, args ->
            when (method.name) {
                "addListener" -> listeners += args[0] as WebSectionListener
                "removeListener" -> listeners -= args[0] as WebSectionListener
            }
            null
        } as WebSectionController

        /**
         * Plays one page load phase by phase: every listener gets onStarted before any gets
         * onLoadedEnoughToShow, and all of those come before any onFinished.
         */
        fun load(url: String) {
            // Each phase loops over a copy, so a listener that adds or removes listeners inside
            // the callback does not disturb the loop.
            listeners.toList().forEach { it.onStarted(url) }
            listeners.toList().forEach { it.onLoadedEnoughToShow(url) }
            listeners.toList().forEach { it.onFinished(url) }
        }
    }

    private fun start(wasLoggedInLastTime: Boolean = false) {
        // Traces live on one process-wide instance, so those of earlier tests are cleared first.
        FirebasePerformance.getInstance().clearTraces()
        // commit() writes synchronously, so the flag is stored before any listener runs; 0 is
        // Context.MODE_PRIVATE.
        activity.getSharedPreferences("login_info_derived", 0).edit().putBoolean("wasLoggedInLastTime", wasLoggedInLastTime).commit()
        loadKoinModules(module {
            single<AppCompatActivity> { activity }
            single<NavigationRepository> { navigation }
        })
        val config = activity.assets.open("config_derived.json").reader().readText()
        runBlocking { plugin.initialize(GlobalPluginAccess(plugin)) }
        // Only the plugins.performance_monitoring object is passed, re-serialized as a string; a
        // config without it throws JSONException here.
        plugin.register(point, JSONObject(config).getJSONObject("plugins").getJSONObject("performance_monitoring").toString())
    }

    /**
     * May hold zero or several traces; tests call single() to assert exactly one was made under
     * the name.
     */
    private fun traces(name: String): List<Trace> = FirebasePerformance.getInstance().traces.filter { it.name == name }

    private fun Trace.done() = isStarted && isStopped

    @After
    fun stopDependencyInjection() = stopKoin()

    /** The app as a user starts it: MainActivity, its hub registering this plugin from the bundled config. */
    private fun startApp(): MainActivity {
        FirebasePerformance.getInstance().clearTraces()
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(app)
        return app
    }

    @Test
    fun splashScreenIsTracedFromShownToHidden() {
        startApp()
        assertTrue(traces("splash_screen").single().done())
    }

    @Test
    fun firstLaunchEndsWhenTheActiveSectionHasLoadedEnoughAndEachPageLoadIsTracedWithItsUrl() {
        startApp()
        assertTrue(traces("default_section_first_launch").single().done())

        // Collected by section index 0 to 3, not by time, so the expected URLs follow the index
        // order.
        val loads = (0..3).flatMap { traces("loading_section_$it") }
        assertEquals(
            listOf("assurances", "documents", "contacts", "menu").map { "http://127.0.0.1:8080/$it/" },
            loads.map { it.getAttribute("url") }
        )
        assertTrue(loads.all { it.done() })
    }

    @Test
    fun firstLaunchDoesNotEndOnThePagesFirstProgress() {
        start()
        val sections = List(2) { Section() }
        point.sdkLifecycleListener!!.onSectionsReady(sections.map { it.controller })
        val url = "http://127.0.0.1:8080/documents/"
        // A start and 10 % progress are the first signs of the page, yet the first-launch trace
        // must stay open.
        sections[activeSection].listeners.toList().forEach { it.onStarted(url); it.onProgressChanged(url, 10) }
        assertFalse(traces("default_section_first_launch").single().isStopped)

        sections[activeSection].listeners.toList().forEach { it.onLoadedEnoughToShow(url) }
        assertTrue(traces("default_section_first_launch").single().done())
    }

    @Test
    fun persistentLoginIsTracedUntilTheLoginSucceedsWithItsFailuresAndReLogin() {
        start(wasLoggedInLastTime = true)
        val login = Section()
        point.sdkLifecycleListener!!.onLoginSectionReady(login.controller)
        login.load("http://127.0.0.1:8080/login/")
        assertEquals("http://127.0.0.1:8080/login/", traces("loading_section_login").single().getAttribute("url"))

        point.loginEventListener!!.onLoginFailed()
        point.loginEventListener!!.onReLoginRequired()
        point.loginEventListener!!.onLoginSuccessful()
        point.loginEventListener!!.onLoggedIn()

        val trace = traces("persistent_login").single()
        assertTrue(trace.done())
        // Compared as a whole map, so the trace carries exactly these two attributes, each as the
        // string "true".
        assertEquals(mapOf("login_failed" to "true", "re_login" to "true"), trace.attributes)
    }

    @Test
    fun persistentLoginIsNotTracedWithoutAnEarlierLoginAndDroppedOnLogout() {
        start(wasLoggedInLastTime = false)
        point.sdkLifecycleListener!!.onLoginSectionReady(Section().controller)
        assertTrue(traces("persistent_login").isEmpty())

        // The second call sees the new flag only if the plugin reads it when the login section
        // becomes ready, not once at register.
        activity.getSharedPreferences("login_info_derived", 0).edit().putBoolean("wasLoggedInLastTime", true).commit()
        point.sdkLifecycleListener!!.onLoginSectionReady(Section().controller)
        // Logging out before the success leaves the trace started but never stopped, and no second
        // persistent_login trace is opened.
        point.loginEventListener!!.onLoggedOut()
        point.loginEventListener!!.onLoginSuccessful()
        assertTrue(traces("persistent_login").single().let { it.isStarted && !it.isStopped })
    }
}
