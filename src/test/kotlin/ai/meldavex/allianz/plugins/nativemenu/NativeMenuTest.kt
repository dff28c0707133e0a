/*
 * Tests the menu plugin in two settings. Most tests start MainActivity lazily as app and let
 * settle bring its sections up. They then dispatch the menu action through the presenter's plugin
 * listener and read the menu as the last child of the overlay container. The native-page test
 * builds a bare AppCompatActivity instead, binds it and a NavigationRepository proxy in Koin, and
 * has start initialize and register the plugin with the bundled native_menus config. In that
 * setup, dynamic proxies stand in as sections. PageScripts is installed as a shadow so the scripts
 * handed to a WebView can be read back.
 */
package ai.meldavex.allianz.plugins.nativemenu

import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.section.WebSectionController
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.framework.core.GlobalPluginAccess
import app.framework.core.PluginAccessPointImpl
import app.framework.core.PluginRepositoryImpl
import app.framework.core.NavigationRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import ai.meldavex.host.PageScripts
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.lang.reflect.Proxy
import java.time.Duration
import ai.meldavex.mobile.framework.R as FrameworkR
import ai.meldavex.build.plugin.splashscreen.R as SplashR

/**
 * The menu in the started app (MainActivity, its hub registering the plugin with the bundled config's
 * `native_menus` entry). The logout and native-page rules, which need a login section and a native
 * section the bundled config has none of, drive the plugin as the hub drives it: initialize with a
 * GlobalPluginAccess, register with a PluginAccessPointImpl, recorders as sections.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class NativeMenuTest {
    /**
     * Filled by the section proxies as "<name> load <url>" and "<name> run <script>".
     */
    private val calls = mutableListOf<String>()
    /**
     * The value the navigation proxy reports from getCount and overwrites in setCount.
     */
    private var activeSection = 1
    /**
     * Lazy, so only tests that use it build it. Its content is a FrameLayout with the framework's
     * overlay container id, which is where overlays looks.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        setContentView(FrameLayout(this).apply { id = FrameworkR.id.user_overlay_container })
    } }
    private val overlays: ViewGroup get() = activity.findViewById(FrameworkR.id.user_overlay_container)
    /**
     * plugin, global and point all wrap the same plugin instance on the bare activity.
     */
    private val plugin by lazy { NativeMenu(activity) }
    private val global by lazy { GlobalPluginAccess(plugin) }
    private val point by lazy { PluginAccessPointImpl(plugin) }

    /**
     * The handler returns null for every method, recording loadUrl and runScript calls into calls.
     */
    private fun section(name: String) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebSectionController::class.java)
    ) { _, method, args ->
        when (method.name) {
            "loadUrl" -> calls += "$name load ${args[0]}"
            "runScript" -> calls += "$name run ${(args[0] as JsInjectionSingleShot).script}"
        }
        // Only the runScript argument is cast to JsInjectionSingleShot, so only its script text is
        // recorded.
        null
    } as WebSectionController

    /**
     * getCount returns activeSection, setCount writes its Int argument there, and every other
     * method returns null.
     */
    private val navigation = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(NavigationRepository::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getCount" -> activeSection
            "setCount" -> { activeSection = args[0] as Int; null }
            else -> null
        }
    } as NavigationRepository

    /**
     * Runs in this order: Koin bindings, then initialize, then register, then the section
     * controllers assigned on the access point.
     */
    private fun start() {
        loadKoinModules(module {
            single<AppCompatActivity> { activity }
            single<NavigationRepository> { navigation }
        })
        // The same bundled config the app reads, taken from the activity's assets.
        val config = activity.assets.open("config_derived.json").reader().readText()
        runBlocking { plugin.initialize(global) }
        // Only the native_menus object under plugins is handed over, as a JSON string.
        plugin.register(point, JSONObject(config).getJSONObject("plugins").getJSONObject("native_menus").toString())
        point.sectionControllers = listOf(section("section0"), section("section1"))
        point.loginSectionController = section("login")
    }

    /**
     * Advances the main looper's clock by ms, 500 by default, and runs what falls due, so delayed
     * posts and animations finish.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openMenu(): View {
        // actionDelegate is set on the access point by register. The menu's view is then taken as
        // the last overlay child.
        point.actionDelegate!!.onActionRequest("""{"menu_id":"main"}""")
        idle()
        return overlays.getChildAt(overlays.childCount - 1)
    }

    /**
     * A guideline's position as a fraction of the menu's size, 0 to 1.
     */
    private fun percent(view: View, id: Int) =
        (view.findViewById<Guideline>(id).layoutParams as ConstraintLayout.LayoutParams).guidePercent

    /**
     * Clears Koin after each test, so the next test's activity and loadKoinModules start from an
     * empty context.
     */
    @After
    fun stopDependencyInjection() = stopKoin()

    /** The started app (bundled config, `native_menus`), its sections loaded. */
    private val app by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) } }
    private val appOverlays: ViewGroup get() = app.findViewById(FrameworkR.id.user_overlay_container)

    /** What a configured plugin action does: the hub hands `{"menu_id":"main"}` to the plugin with id native_menus. */
    private fun openAppMenu(): View {
        // The hub routes the action to the plugin by its id, native_menus.
        app.presenter.pluginEventListener.dispatchAction("native_menus", """{"menu_id":"main"}""")
        idle()
        return appOverlays.getChildAt(appOverlays.childCount - 1)
    }

    @Suppress("DEPRECATION")
    private fun pressBack() { app.onBackPressed(); idle() }

    /**
     * A menu opened from the left should sit at translationX 0 after idling, span from the top to
     * 66 percent of the width, and list the configured item titles.
     */
    @Test
    fun actionOpensTheMenuFromTheLeftWithItsLogoItemsAndFooter() {
        val before = appOverlays.childCount
        val menu = openAppMenu()

        assertEquals(before + 1, appOverlays.childCount)
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(0f, menu.findViewById<View>(R.id.menu_background).translationX, 0.001f)
        assertEquals(0.66f, percent(menu, R.id.right_menu_edge), 0.001f)
        assertEquals(0f, percent(menu, R.id.top_menu_edge), 0.001f)
        assertEquals(View.VISIBLE, menu.findViewById<ImageView>(R.id.menu_logo).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.menu_close_button).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.footer_button).visibility)
        val items = menu.findViewById<RecyclerView>(R.id.menu_content)
        assertEquals(
            listOf("Mes contrats", "Aide"),
            (0 until items.childCount).map {
                items.getChildAt(it).findViewById<DynamicFontTextView>(R.id.native_menu_item_text).text.toString()
            }
        )
    }

    @Test
    fun tappingAnItemClosesTheMenuBlanksTheActiveSectionThenRunsTheItemScript() {
        // Selects tab 1 by clicking the second cell of the tab bar's second child, so section 1 is
        // the active one.
        val cells = app.findViewById<ViewGroup>(FrameworkR.id.tabBar).getChildAt(1) as ViewGroup
        cells.getChildAt(1).performClick()
        idle()
        val before = appOverlays.childCount
        val webView = app.presenter.sections[1].webView
        val menu = openAppMenu()
        menu.findViewById<RecyclerView>(R.id.menu_content).getChildAt(1).performClick()
        // After 100 ms the active section must already show about:blank, ahead of the item's
        // script.
        idle(100)

        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // The section's tick and the app's url_redirect plugin keep evaluating scripts: look at all the WebView is handed.
        idle(300)
        val scripts = Shadow.extract<PageScripts>(webView).runs.map { it.first }
        // The failure message lists every script the WebView received.
        assertTrue(scripts.toString(), "window.location.href = 'http://127.0.0.1:8080/contacts/';" in scripts)
        assertEquals(before, appOverlays.childCount)
        // Only the active section, index 1, is blanked.
        assertTrue(app.presenter.sections.filterIndexed { i, _ -> i != 1 }.none { shadowOf(it.webView).lastLoadedUrl == "about:blank" })
    }

    @Test
    fun outsideTapCloseButtonAndBackCloseTheMenu() {
        val before = appOverlays.childCount
        // Tapping the menu's root view, the area outside the panel, closes it.
        openAppMenu().performClick()
        idle()
        assertEquals(before, appOverlays.childCount)

        val menu = openAppMenu()
        // A tap on the panel background must not close the menu.
        menu.findViewById<View>(R.id.menu_background).performClick()
        idle()
        assertEquals(before + 1, appOverlays.childCount)
        menu.findViewById<View>(R.id.menu_close_button).performClick()
        idle()
        assertEquals(before, appOverlays.childCount)

        openAppMenu()
        // Back first closes the open menu and keeps the activity. Only the next back finishes it.
        pressBack()
        assertEquals(before, appOverlays.childCount)
        assertFalse("the back that closed the menu stays in the app", app.isFinishing)
        pressBack()
        assertTrue("with the menu closed, back leaves the default section's app", app.isFinishing)
    }

    @Test
    fun logoutLogsOutEverySectionShowsSection0AndTheSplashUntilTheLoginSectionIsReady() {
        val cells = app.findViewById<ViewGroup>(FrameworkR.id.tabBar).getChildAt(1) as ViewGroup
        cells.getChildAt(1).performClick()
        idle()
        assertNull(appOverlays.findViewById(SplashR.id.splashBackground))

        openAppMenu().findViewById<View>(R.id.footer_button).performClick()

        // The forced logout is checked before any idle, so it reaches all four sections at the
        // moment of the tap.
        assertEquals(
            List(4) { "window.doForceLogout()" },
            app.presenter.sections.map { shadowOf(it.webView).lastEvaluatedJavascript }
        )
        idle()
        // After idling, tab 0 is shown and the splash is attached directly to the overlay
        // container.
        assertEquals(0, app.presenter.currentTab)
        val splash = appOverlays.findViewById<View>(SplashR.id.splashBackground)
        assertSame(appOverlays, splash.parent)
        // The bundled config has no login section: the hub's report of one is played on the plugin's access point.
        val point = PluginRepositoryImpl::class.java.getDeclaredField("registeredPlugins").apply { isAccessible = true }
            .get(app.presenter.pluginEventListener).let { it as List<*> }
            .filterIsInstance<PluginAccessPointImpl>().single { it.plugin is NativeMenu }
        // Reporting section 0 as the ready login section removes the splash from its parent.
        point.sdkLifecycleListener!!.onLoginSectionReady(app.presenter.sections[0].sectionController)
        idle()
        assertNull(splash.parent)
    }

    @Test
    fun nativeSectionUrlShowsTheMenuAsAPageWithoutCloseButtonInTheConfiguredStyle() {
        start()
        val provider = point.nativePageProvider!!
        // 3 is the section index passed to getView; the URL names the menu to build, main.
        val page = provider.getView(3, "native://native_menus/main")

        // Shown as a page, the menu has no close button and lists both configured items.
        assertEquals(View.GONE, page.findViewById<View>(R.id.menu_close_button).visibility)
        assertEquals(2, page.findViewById<RecyclerView>(R.id.menu_content).adapter!!.itemCount)
        // Attached only so that the RecyclerView lays out a child to press.
        overlays.addView(page)
        idle()
        val item = page.findViewById<RecyclerView>(R.id.menu_content).getChildAt(0)
        item.isPressed = true
        // The pressed tint and text colour are the values checked for the configured style.
        assertEquals(Color.parseColor("#003781"), item.backgroundTintList!!.getColorForState(item.drawableState, 0))
        assertEquals(Color.WHITE, item.findViewById<DynamicFontTextView>(R.id.native_menu_item_text).currentTextColor)
        overlays.removeView(page)
        assertSame(page, provider.getView(3, "native://native_menus/main"))
        assertNull(provider.getView(3, "https://example.com/"))
    }
}
