package ai.meldavex.mobile.framework

import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The main screen as the app starts it: MainApplication, then MainActivity with the bundled config. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val urls = listOf("assurances", "documents", "contacts", "menu").map { "http://127.0.0.1:8080/$it/" }

    private fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        // A null intent leaves Robolectric to use its default launch intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle(controller.get())
        return controller
    }

    private fun MainActivity.sectionViews(): List<View> =
        findViewById<ViewGroup>(R.id.content_container).let { c -> (0 until c.childCount).map(c::getChildAt) }

    private fun View.webView(): WebView =
        if (this is WebView) this else (this as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { g.getChildAt(it).webView() }.getOrNull() } }

    /** The system back key reaches Activity.onBackPressed (the dispatcher's fallback would skip the override). */
    @Suppress("DEPRECATION")
    private fun MainActivity.pressBack() = onBackPressed()

    /**
     * Returns the first visible section, or -1 if none is visible.
     */
    private fun MainActivity.shownSection(): Int = sectionViews().indexOfFirst { it.visibility == View.VISIBLE }

    @Test
    fun startShowsTheConfiguredSectionsTierByTierWithTheirTabBar() {
        val activity = launch().get()

        // Section i must have loaded urls[i], so a wrong order also fails.
        assertEquals(urls, activity.sectionViews().map { shadowOf(it.webView()).lastLoadedUrl })
        assertEquals(0, activity.shownSection())
        val tabBar = activity.findViewById<ViewGroup>(R.id.tabBar)
        assertEquals(View.VISIBLE, tabBar.visibility)
        // The tab bar's second child holds the cells, one per section, so four cells.
        assertEquals(4, (tabBar.getChildAt(1) as ViewGroup).childCount)
    }

    @Test
    fun tabTapSwitchesTheSectionAndBackReturnsToTheDefaultSectionThenLeaves() {
        val activity = launch().get()
        val cells = activity.findViewById<ViewGroup>(R.id.tabBar).getChildAt(1) as ViewGroup

        // Cell 2 stands for section 2.
        cells.getChildAt(2).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2, activity.shownSection())

        // The first back from another section returns to the default section without finishing;
        // only a back pressed on the default section finishes the activity.
        activity.pressBack()
        ShadowLooper.idleMainLooper()
        assertEquals(0, activity.shownSection())
        assertFalse(activity.isFinishing)

        activity.pressBack()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkOnASectionsHostOpensTheSectionThatHandlesIt() {
        val link = "http://127.0.0.1:8080/contacts/agences"
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()

        // The Contacts section (index 2) handles .../contacts/ URLs, and it loads the full link,
        // not its start page.
        assertEquals(2, activity.shownSection())
        assertEquals(link, shadowOf(activity.sectionViews()[2].webView()).lastLoadedUrl)
    }

    @Test
    fun aDeepLinkWithACustomSchemeWhileTheSectionsShowLeavesThemAsTheyAre() {
        val controller = launch()

        // newIntent reaches the running activity. A custom scheme matches no section, so the shown
        // section and the loaded URLs must stay as they were.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bryj://promo")))
        ShadowLooper.idleMainLooper()

        assertEquals(0, controller.get().shownSection())
        assertEquals(urls, controller.get().sectionViews().map { shadowOf(it.webView()).lastLoadedUrl })
    }
}
