package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.js.CookiesAcceptedListener
import ai.meldavex.mobile.framework.baseapp.js.FALogout
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** MainActivity's own part of the started app: its JS interfaces as the pages call them. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }

    private fun section(index: Int): CustomizableWebView = activity.presenter.sections[index].webView

    private fun shownSection(): Int = activity.findViewById<ViewGroup>(ai.meldavex.mobile.framework.R.id.content_container)
        .let { c -> (0 until c.childCount).indexOfFirst { c.getChildAt(it).visibility == View.VISIBLE } }

    @Test
    fun logoutFromAPageSwitchesToTheFirstSectionAndRunsItsLogout() {
        (activity.findViewById<ViewGroup>(ai.meldavex.mobile.framework.R.id.tabBar).getChildAt(1) as ViewGroup).getChildAt(2).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2, shownSection())

        val logout = shadowOf(section(2)).getJavascriptInterface("FALogout") as FALogout
        logout.logout()
        // The page also runs its continuous scripts meanwhile: each step's latest script is looked at.
        val evaluated = (1..12).map { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); shadowOf(section(0)).lastEvaluatedJavascript }

        assertEquals(0, shownSection())
        assertTrue(logout.logoutScript.script in evaluated)
    }

    @Test
    fun cookiesAcceptedFromAPageIsStored() {
        (shadowOf(section(0)).getJavascriptInterface("CookiesAcceptedListener") as CookiesAcceptedListener).cookiesAccepted()

        val preferences = activity.getSharedPreferences(activity.getString(R.string.accept_cookies_plugin_shared_preferences), 0)
        assertTrue(preferences.getBoolean(activity.getString(R.string.accept_cookies_plugin_were_cookies_accepted_key), false))
    }
}
