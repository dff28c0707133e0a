/*
 * Checks the no-network plugin. Losing connectivity puts its screen into the overlay container.
 * Refresh reloads the active section, or the login section, only once the network is back.
 * Settings opens the wireless settings, and an unregistered plugin shows nothing. Network changes
 * are played on Robolectric's connectivity manager by calling its registered callbacks and
 * removing or re-adding the network. The isolated tests go through start(), and screen being null
 * means the overlay is not shown.
 */
package ai.meldavex.build.plugin

import ai.meldavex.build.plugin.nativescreennonetwork.NativeScreenNoNetwork
import ai.meldavex.build.plugin.screentemplates.R
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController
import ai.meldavex.mobile.framework.section.WebSectionController
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.widget.TextView
import app.framework.core.NetworkStatusMonitor
import org.junit.Assert.assertEquals
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import android.view.View
import android.view.ViewGroup
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.R as FrameworkR
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NativeScreenNoNetworkTest {
    private val host by lazy { PluginHost() }
    private val connectivity by lazy { host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    /**
     * Read on first use, which must happen while a network is still active, because `!!` fails
     * once clearAllNetworks has run.
     */
    private val network by lazy { connectivity.activeNetwork!! }

    @After
    fun stop() = stopKoin()
    private val sections = List(2) { Recorder() }
    private val login = Recorder()
    /**
     * Answers getActiveSectionIndex with the index start() gives it.
     */
    private val navigation = Recorder()
    /**
     * One instance per test, so the unregister test stops the same plugin start() registered.
     */
    private val plugin = NativeScreenNoNetwork()

    /**
     * The plugin's own config as a JSON string, with background, title, content, icon, the two
     * buttons and the layout template. The first test uses the bundled config instead.
     */
    private val config = """{
        "background": {"background_type": "background_color", "background_color": "#FFFFFFFF"},
        "title": {"text": "No connection", "text_style": {"font_name": "coldnightforalligators", "font_size": 22, "text_color": "#FF1A1A1A"}},
        "content": {"text": "Check your network", "text_style": {"font_name": "coldnightforalligators", "font_size": 16, "text_color": "#FF333333"}},
        "icon": {"filename": "no_network", "icon_background_color": "#FF0A7C91", "icon_tint_color": "#FFFFFFFF"},
        "refresh_button": {"title": "Refresh", "button_style": {"label_color": "#FFFFFFFF", "label_font_name": "coldnightforalligators",
            "label_font_size": 16, "background_color": "#FF003781", "radius": 8}},
        "settings_button": {"title": "Settings", "button_style": {"label_color": "#FF003781", "label_font_name": "coldnightforalligators",
            "label_font_size": 16, "border_color": "#FF003781", "border_width": 1, "label_underline": true}},
        "template": "SPLITTED_BACKGROUND_FLOATING_ITEM"
    }"""

    private val screen get() = host.overlays.findViewById<TextView>(R.id.title_textview)

    /**
     * Answers are in place before host.start, so every getter the plugin calls during initialize
     * or register finds its value. With activeSection -1, the refresh test expects the login
     * controller to be reloaded.
     */
    private fun start(activeSection: Int) {
        val monitor = NetworkStatusMonitor(host.activity)
        host.answer("NetworkController", NetworkController(monitor))
        navigation.answer("ActiveSectionIndex", activeSection)
        host.answer("SectionNavigationController", navigation.of(SectionNavigationController::class.java))
        host.answer("SectionControllers", sections.map { it.of(WebSectionController::class.java) })
        host.answer("LoginSectionController", login.of(WebSectionController::class.java))
        // Started before the plugin registers, so its callbacks are expected among those
        // networkLost and networkBack fire.
        monitor.start()
        host.start(plugin, config)
    }

    private fun networkLost() {
        // Callbacks are told first, then the networks are cleared, so a later look at the active
        // network finds none.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(connectivity).clearAllNetworks()
        host.idle()
    }

    private fun networkBack() {
        // The network returns with a Wi-Fi transport, so a capability check sees a usable
        // connection before onAvailable fires.
        shadowOf(connectivity).addNetwork(network, connectivity.activeNetworkInfo)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(network, wifi)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        host.idle()
    }

    private fun tap(id: Int) {
        host.overlays.findViewById<android.view.View>(id).performClick()
        host.idle()
    }

    @Test
    fun lostNetworkShowsTheScreenAndRefreshReloadsTheActiveSection() {
        // The app with the bundled config (`native_screen_no_internet`), its sections loaded, section 0 shown.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(app)
        val overlays = app.findViewById<ViewGroup>(FrameworkR.id.user_overlay_container)
        val appConnectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val appNetwork = appConnectivity.activeNetwork!!
        fun appScreen(): TextView? = overlays.findViewById(R.id.title_textview)
        fun appTap(id: Int) { overlays.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }
        val webViews = app.presenter.sections.map { it.webView }
        assertNull(appScreen())

        shadowOf(appConnectivity).networkCallbacks.forEach { it.onLost(appNetwork) }
        shadowOf(appConnectivity).clearAllNetworks()
        ShadowLooper.idleMainLooper()
        // The text comes from the bundled config, not from the config string in this class.
        assertEquals("Pas de connexion", appScreen()!!.text)

        // Refresh while still offline must neither dismiss the screen nor reload any section.
        appTap(R.id.button1_button)
        assertNotNull("refresh while offline keeps the screen", appScreen())
        assertTrue(webViews.all { shadowOf(it).reloadInvocations == 0 })

        shadowOf(appConnectivity).addNetwork(appNetwork, appConnectivity.activeNetworkInfo)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(appConnectivity).setNetworkCapabilities(appNetwork, wifi)
        shadowOf(appConnectivity).networkCallbacks.forEach { it.onAvailable(appNetwork) }
        ShadowLooper.idleMainLooper()
        // Connectivity coming back does not dismiss the screen by itself; only Refresh does.
        assertNotNull("the network coming back alone keeps the screen", appScreen())
        appTap(R.id.button1_button)
        assertNull(appScreen())
        // Only the active section 0 is reloaded, and only once.
        assertEquals(1, shadowOf(webViews[0]).reloadInvocations)
        assertEquals(0, shadowOf(webViews[1]).reloadInvocations)
    }

    @Test
    fun refreshOnTheLoginSectionReloadsIt() {
        start(activeSection = -1)
        networkLost()
        networkBack()
        tap(R.id.button1_button)
        // The Recorder logs the name of every method called on the login controller.
        assertTrue("refresh" in login.calls)
    }

    @Test
    fun anUnregisteredPluginNoLongerShowsTheScreen() {
        start(activeSection = 0)
        // Unregistered before the loss, so the plugin must not react to it.
        plugin.unregister()
        networkLost()
        assertNull(screen)
    }

    @Test
    fun settingsOpensTheWirelessSettings() {
        start(activeSection = 0)
        networkLost()
        tap(R.id.button2_button)
        // The settings button starts an intent with this action from the host activity.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
    }
}
