/*
 * Drives a fully set-up MainActivity under Robolectric, with PageScripts shadowing web views to
 * record each script handed to a page together with its result callback. Tests reach the section
 * web views through the presenter and call the JS interface objects registered on them directly,
 * as a page would. They read the shown section from the visibility of content_container's
 * children. Koin is stopped after each test so the next activity start builds fresh singletons.
 */
package ai.meldavex.mobile.framework.baseapp

import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.js.CookiesAcceptedListener
import ai.meldavex.mobile.framework.baseapp.js.FALogout
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import ai.meldavex.host.PageScripts

/** MainActivity's own part of the started app: its JS interfaces as the pages call them, its scripts and styles. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class MainActivityTest {
    /**
     * JUnit makes a new instance of this class for each test, so each test builds, sets up and
     * settles its own activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(it) }

    private fun section(index: Int): CustomizableWebView = activity.presenter.sections[index].webView

    /**
     * Gives the index of the first visible child of content_container, or -1 when none is visible;
     * the assertions rely on children being in section order.
     */
    private fun shownSection(): Int = activity.findViewById<ViewGroup>(ai.meldavex.mobile.framework.R.id.content_container)
        .let { c -> (0 until c.childCount).indexOfFirst { c.getChildAt(it).visibility == View.VISIBLE } }

    @After
    fun stopDependencyInjection() = stopKoin()

    @Test
    fun logoutFromAPageSwitchesToTheFirstSectionAndRunsItsLogout() {
        (activity.findViewById<ViewGroup>(ai.meldavex.mobile.framework.R.id.tabBar).getChildAt(1) as ViewGroup).getChildAt(2).performClick()
        // The switch is only checked after the main looper is drained, so work posted by the click
        // has run.
        ShadowLooper.idleMainLooper()
        assertEquals(2, shownSection())

        val logout = shadowOf(section(2)).getJavascriptInterface("FALogout") as FALogout
        logout.logout()
        // Advances the looper clock by 600 ms so that delayed work the logout posts has run before
        // the checks.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)

        assertEquals(0, shownSection())
        // The logout script must run exactly once, and in section 0 (the one that becomes
        // visible), not in section 2 where the logout was called.
        assertEquals(1, Shadow.extract<PageScripts>(section(0)).runs.count { it.first == logout.logoutScript.script })
    }

    @Test
    fun cookiesAcceptedFromAPageIsStored() {
        (shadowOf(section(0)).getJavascriptInterface("CookiesAcceptedListener") as CookiesAcceptedListener).cookiesAccepted()

        // Mode 0 is MODE_PRIVATE; the file name and key come from the app's string resources, so
        // this reads the store the listener is expected to write.
        val preferences = activity.getSharedPreferences(activity.getString(R.string.accept_cookies_plugin_shared_preferences), 0)
        assertTrue(preferences.getBoolean(activity.getString(R.string.accept_cookies_plugin_were_cookies_accepted_key), false))
    }

    @Test
    fun theActivitysScriptsRunAtEachSectionsPageStartAndItsStylesAfterwards() {
        // Matching by containment lets each check pass whether a script is run as is or embedded
        // in a larger one.
        val scripts = listOf("login_script.js", "force_logout_script.js", "add_urgence_button_script.js", "fix_login_white_band.js")
            .map { name -> activity.assets.open(name).reader().use { it.readText() } }
        val page = "http://127.0.0.1:8080/page/"
        (0..3).map { section(it) }.forEach { webView ->
            val runs = Shadow.extract<PageScripts>(webView).runs
            // Clearing the recorded runs keeps scripts from set-up and earlier sections out of
            // this page start's count.
            runs.clear()
            // The client's callback is called directly, as the engine would call it, since
            // Robolectric's web view loads no page itself.
            shadowOf(webView).webViewClient!!.onPageStarted(webView, page, null)
            scripts.forEach { script -> assertEquals(1, runs.count { it.first.contains(script) }) }
            // At page start none of the recorded runs may carry the styles element; it is only
            // expected after the page finishes.
            assertEquals(0, runs.count { it.first.contains(STYLES_ID) })

            shadowOf(webView).webViewClient!!.onPageFinished(webView, page)
            // The style run is only expected once 150 ms of looper time has passed after the page
            // finished.
            ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS)
            assertTrue(runs.any { it.first.contains(STYLES_ID) && it.first.contains("-webkit-tap-highlight-color: transparent") })
        }
    }

    private companion object {
        /** The style element that carries styles.css. */
        const val STYLES_ID = "FollowAnalytics-added-CSS-styles"
    }
}
