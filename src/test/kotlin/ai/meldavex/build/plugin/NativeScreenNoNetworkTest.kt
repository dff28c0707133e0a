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
    private val host = PluginHost()
    private val connectivity = host.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val network = connectivity.activeNetwork!!
    private val sections = List(2) { Recorder() }
    private val login = Recorder()
    private val navigation = Recorder()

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

    private fun start(activeSection: Int) {
        val monitor = NetworkStatusMonitor(host.activity)
        host.answer("NetworkController", NetworkController(monitor))
        navigation.answer("ActiveSectionIndex", activeSection)
        host.answer("SectionNavigationController", navigation.of(SectionNavigationController::class.java))
        host.answer("SectionControllers", sections.map { it.of(WebSectionController::class.java) })
        host.answer("LoginSectionController", login.of(WebSectionController::class.java))
        monitor.start()
        host.start(NativeScreenNoNetwork(), config)
    }

    private fun networkLost() {
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(connectivity).clearAllNetworks()
        host.idle()
    }

    private fun networkBack() {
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
        start(activeSection = 1)
        assertNull(screen)

        networkLost()
        assertEquals("No connection", screen!!.text)

        tap(R.id.button1_button)
        assertNotNull("refresh while offline keeps the screen", screen)
        assertTrue(sections.none { "refresh" in it.calls })

        networkBack()
        assertNotNull("the network coming back alone keeps the screen", screen)
        tap(R.id.button1_button)
        assertNull(screen)
        assertTrue("refresh" in sections[1].calls)
        assertTrue("refresh" !in sections[0].calls)
    }

    @Test
    fun refreshOnTheLoginSectionReloadsIt() {
        start(activeSection = -1)
        networkLost()
        networkBack()
        tap(R.id.button1_button)
        assertTrue("refresh" in login.calls)
    }

    @Test
    fun settingsOpensTheWirelessSettings() {
        start(activeSection = 0)
        networkLost()
        tap(R.id.button2_button)
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
    }
}
