/*
 * Launches MainActivity with the bundled config, or an edited copy of it, and checks what each of
 * the app's plugins ends in: scripts run in pages, dialogs, stored preferences, shown sections and
 * views. Helpers record page scripts through the PageScripts shadow, answer a script's result
 * callback as the page would, and report page loads and new windows through the web view clients.
 * Time is driven on the paused main looper with idle(duration), which fires delayed tasks in
 * order. Each test starts with fresh singletons because Koin is stopped after it.
 */
package ai.meldavex.mobile.framework.baseapp.plugins

import ai.meldavex.host.finishPageLoads
import ai.meldavex.host.PageScripts
import ai.meldavex.host.launchWithConfig
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.baseapp.R
import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.OptionallySaveCredentialsDialogFragment
import ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials.sha256
import ai.meldavex.mobile.framework.experimental.ExperimentalFlags
import android.Manifest
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import ai.meldavex.mobile.framework.R as FrameworkR

/**
 * The app's own plugins as a user meets them: MainActivity started with the bundled config (which lists every
 * plugin) or a test's edit of it; each test checks what the job ends in. ForceLogoutManager's clock
 * (System.currentTimeMillis) follows Robolectric's through the instrumented package.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [PageScripts::class],
    instrumentedPackages = ["ai.meldavex.mobile.framework.baseapp.plugins.forcelogout"],
)
class BaseappPluginsTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default empty edit leaves the bundled config unchanged; the cast expects the launched
     * activity to be MainActivity.
     */
    private fun launch(edit: JsonObject.() -> Unit = {}) = launchWithConfig(edit) as MainActivity

    /** The bundled config's app, under a controller for the lifecycle steps. */
    private fun controller(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { settle(it.get()) }

    /**
     * Each section's web view, indexed in the order of the presenter's sections.
     */
    private fun MainActivity.web(index: Int): WebView = presenter.sections[index].webView

    /**
     * Covers four sections, the number the bundled config lists.
     */
    private fun MainActivity.webs() = (0..3).map { web(it) }

    /**
     * Each recorded run pairs the script text with the callback that receives its result; the
     * callback may be null.
     */
    private fun WebView.scripts() = Shadow.extract<PageScripts>(this).runs

    /** How often [script] itself was run in the page. */
    private fun WebView.ran(script: String) = scripts().count { it.first == script }

    /** How many scripts handed to the page held [text]. */
    private fun WebView.got(text: String) = scripts().count { it.first.contains(text) }

    /** The page answers the latest run of [script] with [value]. */
    private fun WebView.answer(script: String, value: String) {
        // Answers the most recent matching run; the value is JSON-encoded, as evaluateJavascript
        // delivers it, so a string arrives wrapped in quotes. The idle afterwards runs the work
        // the answer posts.
        scripts().last { it.first == script }.second!!.onReceiveValue(value)
        idle()
    }

    /** The page at [url] loads in this web view, as the engine reports it. */
    private fun WebView.open(url: String, activity: MainActivity) {
        // The shadow only records the URL, so finishPageLoads is needed to report the load to the
        // clients.
        loadUrl(url)
        finishPageLoads(activity)
    }

    /** The page opens a new window (window.open / target=_blank); returns the window's web view. */
    private fun WebView.openNewWindow(): WebView {
        // The chrome client is expected to put the new window's web view into the transport
        // carried by the message; idling lets anything it posts run before the web view is read.
        val transport = WebViewTransport()
        shadowOf(this).webChromeClient!!.onCreateWindow(this, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        idle()
        return transport.webView
    }

    /**
     * Collects the web views under v depth-first in child order; a view that is neither a WebView
     * nor a ViewGroup adds nothing.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()

    private fun MainActivity.shownSection() = findViewById<ViewGroup>(FrameworkR.id.content_container)
        .let { c -> (0 until c.childCount).indexOfFirst { c.getChildAt(it).visibility == View.VISIBLE } }

    /**
     * Duration.ZERO runs only the tasks already due; a longer duration moves the looper clock
     * forward, running delayed tasks as they fall due.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * The cast throws if no dialog has been shown or the latest one is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun prefs(name: String) = app.getSharedPreferences(name, 0)

    /** A page reports the user logged out, then logged in (the logged-in check's reports). */
    private fun loginSucceeds() {
        // Setting false before true gives each call a logged-out to logged-in change, whatever
        // state the repository held before.
        GlobalContext.get().get<SessionStateRepository>().run { setLoggedIn(false); setLoggedIn(true) }
        idle()
    }

    /** The app's singletons live in static Koin modules: each test starts with fresh ones. */
    @After
    fun stopDependencyInjection() = stopKoin()

    // ForceLogout -------------------------------------------------------------------------------------------

    @Test
    fun forceLogoutLogsOutOnTheFirstFinishedPageAndAfterFiveMinutesInTheBackground() {
        val controller = controller()
        val webs = controller.get().webs()
        // Each of the four sections runs the background logout once, on its first finished page.
        webs.forEach { assertEquals(1, it.ran("window.doForceLogoutAfterBackground()")) }

        // Pausing and stopping puts the app in the background; 5 minutes and 1 second then pass
        // before it comes back, just past the five-minute limit.
        controller.pause().stop()
        idle(Duration.ofMinutes(5).plusSeconds(1))
        controller.restart().resume()

        // Coming back runs the background logout a second time in every section.
        webs.forEach { assertEquals(2, it.ran("window.doForceLogoutAfterBackground()")) }
        assertEquals(1L, prefs("force_logout").getLong("last_time_in_background", 0L))
    }

    @Test
    fun forceLogoutWarnsAfterFourAndAHalfMinutesInTheBackgroundAndConfirmingKeepsTheSession() {
        val controller = controller()
        controller.pause().stop()
        // 280 s is past four and a half minutes (270 s) but short of five (300 s), so a warning is
        // expected instead of a logout.
        idle(Duration.ofSeconds(280))
        controller.restart().resume()
        idle()

        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.force_logout_description), dialog.message())
        val confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The confirm button's label is the confirm text followed by a countdown in parentheses.
        assertTrue(confirm.text.startsWith("${app.getString(R.string.force_logout_confirm)} ("))
        confirm.performClick()
        // 31 s later the countdown would have ended; no doForceLogout and only the start-up
        // background run show the confirm kept the session.
        idle(Duration.ofSeconds(31))

        assertFalse(dialog.isShowing)
        controller.get().webs().forEach {
            assertEquals(0, it.ran("window.doForceLogout()"))
            assertEquals(1, it.ran("window.doForceLogoutAfterBackground()"))
        }
    }

    @Test
    fun forceLogoutRunsThePageLogoutWhenTheIdleCountdownEndsUnanswered() {
        val activity = controller().get()
        // With the activity in the foreground, 271 s without interaction is past four and a half
        // minutes, so the idle warning is expected.
        idle(Duration.ofSeconds(271))
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)

        // The countdown is left to run out unanswered, after which every section must have run the
        // page logout once.
        idle(Duration.ofSeconds(31))
        assertFalse(dialog.isShowing)
        activity.webs().forEach { assertEquals(1, it.ran("window.doForceLogout()")) }
    }

    // The other plugins --------------------------------------------------------------------------------------

    /** The credentials a login by alice saved (under the bundled config's creds id). */
    private fun aliceLoggedInBefore() = GlobalContext.get().get<LoginInfoRepository>().run {
        // The delegate makes saved credentials land in the login_info_derived preferences that the
        // tests below read.
        setCredsIdDelegate { "_derived" }
        stageCredentials("alice", "secret")
        save()
    }

    @Test
    fun anotherUserIsAskedWhetherToKeepCredentialsAndDenyingClearsThem() {
        aliceLoggedInBefore()
        val activity = launch()

        // The cast throws if no fragment carries the tag, so a missing question fails here.
        val fragment = activity.supportFragmentManager.findFragmentByTag(OptionallySaveCredentialsDialogFragment.TAG) as DialogFragment
        val dialog = fragment.dialog as AlertDialog
        assertEquals(app.getString(R.string.biometrics_permission_message), dialog.message())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()

        // Denying clears the saved login and password and stores that saving is not allowed.
        assertFalse(prefs("login_info_derived").contains("login"))
        assertFalse(prefs("login_info_derived").contains("password"))
        assertFalse(prefs("optionally_save_credentials").getBoolean("should_save_credentials", true))
    }

    @Test
    fun anotherUserWhoDismissesTheQuestionHasNotAllowedSavingWhateverTheLastUserChose() {
        aliceLoggedInBefore()
        // last_login holds the SHA-256 of a login rather than the login itself; here it is bob's,
        // so alice counts as another user even though saving was allowed.
        prefs("optionally_save_credentials").edit().putString("last_login", "bob".sha256()).putBoolean("should_save_credentials", true).commit()
        val activity = launch()

        (activity.supportFragmentManager.findFragmentByTag(OptionallySaveCredentialsDialogFragment.TAG) as DialogFragment).dismiss()
        idle()

        // The default true in getBoolean means the test only passes if false was stored.
        assertFalse(prefs("optionally_save_credentials").getBoolean("should_save_credentials", true))
    }

    @Test
    fun anEarlierUsersCredentialsStartNoLoginCheckOnResumeWhenTheConfigHasNoLogin() {
        aliceLoggedInBefore()
        val controller = controller()
        // The bundled config has no login section, so the pause and resume cycle must leave
        // section 0 shown.
        controller.pause().resume()
        idle()

        assertEquals(0, controller.get().shownSection())
    }

    @Test
    fun theSameUserWhoDidNotAllowSavingHasTheCredentialsClearedWithoutBeingAsked() {
        aliceLoggedInBefore()
        // The stored hash is alice's and should_save_credentials is never set, so alice is the
        // same user who has not allowed saving.
        prefs("optionally_save_credentials").edit().putString("last_login", "alice".sha256()).commit()
        val activity = launch()

        // No question is expected, only the silent clearing of the credentials.
        assertNull(activity.supportFragmentManager.findFragmentByTag(OptionallySaveCredentialsDialogFragment.TAG))
        assertFalse(prefs("login_info_derived").contains("login"))
    }

    @Test
    fun loginShowsTheNotificationRationaleThenTheSystemRequestOncePerFiftySessions() {
        val activity = launch()
        loginSucceeds()

        val dialog = latestDialog()
        assertEquals(app.getString(R.string.notification_rationale), dialog.message())
        // Confirming the rationale must lead to the system request for POST_NOTIFICATIONS only.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(
            listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )

        loginSucceeds()
        // A second login shows no new rationale, so the latest dialog is still the first one,
        // while the session count has reached 2.
        assertEquals(dialog, latestDialog())
        assertEquals(2, prefs("permissions_sp").getInt("session_count", 0))
    }

    @Test
    fun urlRedirectSendsHomePagesBackToTheFirstSectionAndChecksNewWindowsForPrintContent() {
        val activity = launch()
        activity.sectionNavigationController.switchToSection(1)
        idle()
        assertEquals(1, activity.shownSection())

        // Section 1 reports the home page as its location, and the redirect brings section 0 back
        // into view.
        activity.web(1).answer("location.href", "\"http://127.0.0.1:8080/espace-client/\"")
        assertEquals(0, activity.shownSection())

        val menu = activity.web(3)
        menu.open("http://127.0.0.1:8080/menu/profil/", activity)
        // The menu section reporting the home page from a subpage is expected to be reloaded at
        // the menu root instead of switching sections.
        menu.answer("location.href", "\"http://127.0.0.1:8080/espace-client/\"")
        assertEquals("http://127.0.0.1:8080/menu/", shadowOf(menu).lastLoadedUrl)

        val window = activity.web(0).openNewWindow()
        // One second after a new window opens, its print-content check has run exactly once.
        idle(Duration.ofSeconds(1))
        assertEquals(1, window.ran("!!document.getElementById('print-content');"))
    }

    @Test
    fun ribModificationHidesTheTabBarWhileTheMenuSectionShowsTheRibPage() {
        val activity = launch()
        val tabBar = activity.findViewById<View>(FrameworkR.id.tabBar)

        // The tab bar is hidden while the menu section shows the rib page and shown again once it
        // leaves it.
        activity.web(3).open("http://127.0.0.1:8080/menu/rib/", activity)
        assertEquals(View.GONE, tabBar.visibility)
        activity.web(3).open("http://127.0.0.1:8080/menu/", activity)
        assertEquals(View.VISIBLE, tabBar.visibility)
    }

    @Test
    fun stepsWidthFixRunsItsScriptContinuouslyInTheFullScreenBrowser() {
        // Setting different_domain to inapp_browser sends a page of another domain, opened in a
        // new window, to the full-screen browser.
        val activity = launch { getAsJsonObject("external_links").addProperty("different_domain", "inapp_browser") }
        val window = activity.web(0).openNewWindow()
        shadowOf(window).webViewClient!!.onPageStarted(window, "https://example.org/steps", null)
        idle()
        assertEquals(window.parent, activity.fullScreenBrowserView)

        shadowOf(window).webViewClient!!.onPageFinished(window, "https://example.org/steps")
        // After 350 ms the width script must have run at least three times, showing it repeats
        // after the page finished.
        idle(Duration.ofMillis(350))
        assertTrue(window.got("list[index].style.width = '25%'") >= 3)
    }

    @Test
    fun loginHeaderShowsTheHeaderAtTheEndOfEachSectionLoad() {
        val activity = launch()
        // Each section's initial load ends with exactly one header script.
        activity.webs().forEach { assertEquals(1, it.got("window.showHeaderAtLogin();")) }
    }

    @Test
    fun customWebElementsAddsTheUrgenceButtonToTheLoginSection() {
        // Adding the LOGIN section puts a web view into login_container, found by searching the
        // view tree.
        val activity = launch { add("login", JsonParser.parseString(LOGIN)) }
        val webView = webViews(activity.findViewById(FrameworkR.id.login_container)).first()
        assertTrue(webView.got("window.BryjBuildCustom.addUrgenceButton();") >= 1)
    }

    @Test
    fun loginScriptTurnsForegroundReloginOnAtAppStart() {
        launch()
        assertTrue(ExperimentalFlags.get().runForegroundRelogin)
    }

    @Test
    fun trackAuthenticationModeAddsItsUserAgentAndTellsPagesThePasswordLogin() {
        val activity = launch()
        val page = activity.web(0)
        // The user agent string is passed as the assertion message, so a failure shows what the
        // user agent was.
        assertTrue(page.settings.userAgentString, page.settings.userAgentString.contains("FixMetrics/3.0.0 ()"))
        val script = "window.setAuthMode && window.setAuthMode('password');"
        // Before any login the auth mode script must not have run.
        assertEquals(0, page.ran(script))

        loginSucceeds()
        // After a login, the next page load runs the password auth mode script exactly once.
        page.open("http://127.0.0.1:8080/assurances/contrat/1", activity)
        assertEquals(1, page.ran(script))
    }

    private companion object {
        /** A forced pre-login section at /login/. */
        const val LOGIN = """{"enable_form_detection": true, "pre_fill_username": false, "login_state_script": "",
            "force_login": {"urls_to_hide": []},
            "section": {"title": "Login", "url": "http://127.0.0.1:8080/login/", "allow_scroll_while_loading": false,
              "loading_percentage_before_show": 80, "prevent_zooming": false, "pull_to_refresh": false, "floating_buttons": [],
              "handle_urls": [], "web_content": {"css": [], "scripts": [], "selectors_to_remove": []}}}"""
    }
}
