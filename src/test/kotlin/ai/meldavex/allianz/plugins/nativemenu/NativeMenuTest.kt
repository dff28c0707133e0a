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
import app.framework.core.ProgressTracker
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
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
import java.lang.reflect.Proxy
import java.time.Duration
import ai.meldavex.mobile.framework.R as FrameworkR
import ai.meldavex.build.plugin.splashscreen.R as SplashR

/**
 * The plugin driven as the hub drives it: initialize with the app's GlobalPluginAccess, register with
 * its PluginAccessPointImpl and the bundled config's `native_menus` entry. The main screen is not in
 * the build yet, so the host activity holds only the overlay container and the sections are recorders.
 */
@RunWith(RobolectricTestRunner::class)
class NativeMenuTest {
    private val calls = mutableListOf<String>()
    private var activeSection = 1
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        setContentView(FrameLayout(this).apply { id = FrameworkR.id.user_overlay_container })
    }
    private val overlays: ViewGroup get() = activity.findViewById(FrameworkR.id.user_overlay_container)
    private val plugin = NativeMenu(activity)
    private val global = GlobalPluginAccess(plugin)
    private val point = PluginAccessPointImpl(plugin)

    private fun section(name: String) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebSectionController::class.java)
    ) { _, method, args ->
        when (method.name) {
            "loadUrl" -> calls += "$name load ${args[0]}"
            "runScript" -> calls += "$name run ${(args[0] as JsInjectionSingleShot).script}"
        }
        null
    } as WebSectionController

    private val navigation = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(ProgressTracker::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getCount" -> activeSection
            "setCount" -> { activeSection = args[0] as Int; null }
            else -> null
        }
    } as ProgressTracker

    private fun start() {
        loadKoinModules(module {
            single<AppCompatActivity> { activity }
            single<ProgressTracker> { navigation }
        })
        val config = activity.assets.open("config_derived.json").reader().readText()
        runBlocking { plugin.initialize(global) }
        plugin.register(point, JSONObject(config).getJSONObject("plugins").getJSONObject("native_menus").toString())
        point.sectionControllers = listOf(section("section0"), section("section1"))
        point.loginSectionController = section("login")
    }

    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openMenu(): View {
        point.actionDelegate!!.onActionRequest("""{"menu_id":"main"}""")
        idle()
        return overlays.getChildAt(overlays.childCount - 1)
    }

    private fun percent(view: View, id: Int) =
        (view.findViewById<Guideline>(id).layoutParams as ConstraintLayout.LayoutParams).guidePercent

    @After
    fun stopDependencyInjection() = stopKoin()

    @Test
    fun actionOpensTheMenuFromTheLeftWithItsLogoItemsAndFooter() {
        start()
        val menu = openMenu()

        assertEquals(1, overlays.childCount)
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
        start()
        openMenu().findViewById<RecyclerView>(R.id.menu_content).getChildAt(1).performClick()
        idle()

        assertEquals(
            listOf(
                "section1 load about:blank",
                "section1 run window.location.href = 'http://127.0.0.1:8080/contacts/';"
            ),
            calls
        )
        assertEquals(0, overlays.childCount)
    }

    @Test
    fun outsideTapCloseButtonAndBackCloseTheMenu() {
        start()
        openMenu().performClick()
        idle()
        assertEquals(0, overlays.childCount)

        val menu = openMenu()
        menu.findViewById<View>(R.id.menu_background).performClick()
        idle()
        assertEquals(1, overlays.childCount)
        menu.findViewById<View>(R.id.menu_close_button).performClick()
        idle()
        assertEquals(0, overlays.childCount)

        openMenu()
        assertTrue(global.backButtonDelegate!!.onBackButton())
        idle()
        assertEquals(0, overlays.childCount)
        assertFalse(global.backButtonDelegate!!.onBackButton())
    }

    @Test
    fun logoutLogsOutEverySectionShowsSection0AndTheSplashUntilTheLoginSectionIsReady() {
        start()
        val splash = FrameLayout(activity).apply { id = SplashR.id.splashBackground }
        overlays.addView(splash)
        point.splashscreenListener!!.onSplashScreenToBeHidden()
        overlays.removeView(splash)

        openMenu().findViewById<View>(R.id.footer_button).performClick()

        assertEquals(
            listOf("section0", "section1", "login").map { "$it run window.doForceLogout()" },
            calls
        )
        assertEquals(0, activeSection)
        assertSame(overlays, splash.parent)
        point.sdkLifecycleListener!!.onLoginSectionReady(section("login"))
        assertNull(splash.parent)
    }

    @Test
    fun nativeSectionUrlShowsTheMenuAsAPageWithoutCloseButtonInTheConfiguredStyle() {
        start()
        val provider = point.nativePageProvider!!
        val page = provider.getView(3, "native://native_menus/main")

        assertEquals(View.GONE, page.findViewById<View>(R.id.menu_close_button).visibility)
        assertEquals(2, page.findViewById<RecyclerView>(R.id.menu_content).adapter!!.itemCount)
        overlays.addView(page)
        idle()
        val item = page.findViewById<RecyclerView>(R.id.menu_content).getChildAt(0)
        item.isPressed = true
        assertEquals(Color.parseColor("#003781"), item.backgroundTintList!!.getColorForState(item.drawableState, 0))
        assertEquals(Color.WHITE, item.findViewById<DynamicFontTextView>(R.id.native_menu_item_text).currentTextColor)
        overlays.removeView(page)
        assertSame(page, provider.getView(3, "native://native_menus/main"))
        assertNull(provider.getView(3, "https://example.com/"))
    }
}
