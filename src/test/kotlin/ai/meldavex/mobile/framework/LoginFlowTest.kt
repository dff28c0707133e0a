/*
 * Launches MainActivity under Robolectric with a login section added to the bundled config and
 * checks what a user meets: the login page or the four sections, the login events, saved
 * credentials, biometrics and a badge across a logout. The PageScripts shadow records each script
 * run with its callback; answer() idles 200 ms so the page's repeated scripts run, then answers
 * each matching run it has not answered before, which `answered` tracks so no callback gets two
 * results. Repositories come from the global Koin context, cleared after each test. Device state
 * such as saved credentials or biometrics is set before launch so the app finds it as it starts.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.host.PageScripts
import ai.meldavex.host.launchWithConfig
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.build.plugin.splashscreen.R as SplashR
import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.delegates.CredsIdDelegate
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import app.login.session.LoginInfoRepository
import app.login.session.LoginSubmitInterface
import app.login.session.SessionStateRepository
import com.google.gson.JsonParser
import loginsection.CookiesVerification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Logging in, as a user meets it: a config with a login section, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class LoginFlowTest {
    /** The page answers already given. */
    private val answered = mutableSetOf<ValueCallback<String>>()

    /**
     * Listener callbacks in the order they came, compared as whole lists.
     */
    private val events = mutableListOf<String>()

    /**
     * Clears the process-wide Koin context so repositories and listeners of one test do not carry
     * into the next.
     */
    @After
    fun stopDependencyInjection() = stopKoin()

    /** Starts the app with the bundled config and this login section ([kind]: its force/auto login keys). */
    private fun launch(kind: String = "", checkScript: String = "checkLogin()", biometrics: Boolean = false): MainActivity {
        // kind is a raw JSON fragment starting with a comma, spliced after the section object; the
        // empty default gives neither forced nor automatic login. checkScript becomes the login
        // state script.
        val login = JsonParser.parseString(
            """{"enable_form_detection": true, "pre_fill_username": false, "login_state_script": "$checkScript",
            "biometrics": {"automaticly_display_biometrics": $biometrics},
            "section": {"title": "Login", "url": "$LOGIN_URL", "allow_scroll_while_loading": false,
              "loading_percentage_before_show": 80, "prevent_zooming": false, "pull_to_refresh": false, "floating_buttons": [],
              "handle_urls": [], "web_content": {"css": [], "scripts": [], "selectors_to_remove": []}} $kind}"""
        ).asJsonObject
        // The bundled config with this login object added under "login".
        val activity = launchWithConfig { add("login", login) } as MainActivity
        // Registered once the activity is up, so events holds only what happens after launch
        // returns.
        GlobalContext.get().get<SessionStateRepository>().addListener(object : LoginEventListener() {
            override fun onLoggedIn() { events += "loggedIn" }
            override fun onLoginSuccessful() { events += "loginSuccessful" }
            override fun onLoggedOut() { events += "loggedOut" }
        })
        return activity
    }

    /** Credentials a user saved in an earlier session (under the bundled config's creds id). */
    private fun savedCredentials(wasLoggedIn: Boolean) = GlobalContext.get().get<LoginInfoRepository>().run {
        // Staged credentials are persisted by save(); the wasLoggedIn flag decides whether
        // automatic login waits for the session check.
        setCredsIdDelegate(CredsIdDelegate { "_derived" })
        stageCredentials("jean", "s3cret")
        save()
        setWasLoggedInLastTime(wasLoggedIn)
    }

    /**
     * Sets the shadow BiometricManager's answer to whether the device can authenticate.
     */
    private fun biometricsOnDevice(enrolled: Boolean) = Shadow.extract<ShadowBiometricManager>(
        RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(enrolled)

    /**
     * Collects WebViews recursively; a view that is neither a WebView nor a ViewGroup yields an
     * empty list.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()

    /**
     * Null once the login container holds no WebView, i.e. the login page is gone.
     */
    private val MainActivity.loginView: WebView? get() = webViews(findViewById(R.id.login_container)).firstOrNull()
    /**
     * 0 while the login page keeps the sections away, 4 once they show.
     */
    private val MainActivity.sectionCount: Int get() = findViewById<ViewGroup>(R.id.content_container).childCount
    private fun MainActivity.sectionView(index: Int) = webViews(findViewById<ViewGroup>(R.id.content_container).getChildAt(index)).first()

    /**
     * Trimmed so comparisons ignore whitespace around the injected script.
     */
    private fun WebView.scripts(): List<String> = Shadow.extract<PageScripts>(this).runs.map { it.first.trim() }

    /** The page answers the runs of [script] it has not answered yet with [result] (a string, or null). */
    private fun WebView.answer(script: String, result: String?) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) // a tick of the page's continuous scripts
        // answered.add runs only when the script matches and returns false for a callback already
        // answered, so only new runs of this script are kept.
        val runs = Shadow.extract<PageScripts>(this).runs.mapNotNull { (run, callback) ->
            callback?.takeIf { run.trim() == script && answered.add(it) }
        }
        assertTrue("$script never ran", runs.isNotEmpty())
        // The result is sent as JSON: "isLoggedIn" becomes "\"isLoggedIn\"" and null becomes null.
        runs.forEach { it.onReceiveValue(if (result == null) "null" else "\"$result\"") }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun forcedPreLoginShowsTheLoginPageFirstAndLoggingInThereShowsTheSections() {
        val activity = launch(FORCED)
        val login = activity.loginView!!
        // The login page loads first, with no sections and no splash overlay, and its state script
        // has already run.
        assertEquals(LOGIN_URL, shadowOf(login).lastLoadedUrl)
        assertEquals(0, activity.sectionCount)
        assertNull(activity.findViewById<ViewGroup>(R.id.user_overlay_container).findViewById(SplashR.id.splashBackground))
        assertTrue(login.scripts().contains("checkLogin()"))

        // A not-logged-in answer, then a logged-in one, close the login page; only loginSuccessful
        // is heard, unlike a section's own check in the logout test.
        login.answer("checkLogin()", "isNotLoggedIn")
        login.answer("checkLogin()", "isLoggedIn")
        settle(activity)

        assertNull(activity.loginView)
        assertEquals(4, activity.sectionCount)
        assertEquals(listOf("loginSuccessful"), events)
        // A plugin heard of it: the authentication mode plugin tells the login page how the user logged in.
        assertTrue(login.scripts().any { "setAuthMode('password')" in it })
    }

    @Test
    fun anActivityResultWhileTheLoginPageShowsGoesToTheActivity() {
        val activity = launch(FORCED)
        assertEquals(0, activity.sectionCount)

        // An activity result arriving now must leave the login page loaded at its URL.
        shadowOf(activity).callOnActivityResult(7, android.app.Activity.RESULT_OK, null)

        assertEquals(LOGIN_URL, shadowOf(activity.loginView!!).lastLoadedUrl)
    }

    @Test
    fun loggingOutInASectionBringsTheLoginSectionBack() {
        val activity = launch(FORCED)
        // Logging in on the login page shows the sections; the logout then comes from section 0's
        // own state check.
        activity.loginView!!.answer("checkLogin()", "isLoggedIn")
        settle(activity)
        assertEquals(4, activity.sectionCount)

        activity.sectionView(0).answer("checkLogin()", "isNotLoggedIn")
        settle(activity)

        // A section's state checks are heard as loggedIn, then loggedOut, and the logout brings
        // the login page back with no sections.
        assertEquals(listOf("loggedIn", "loggedOut"), events)
        assertEquals(0, activity.sectionCount)
        assertEquals(LOGIN_URL, shadowOf(activity.loginView!!).lastLoadedUrl)
    }

    @Test
    fun persistentLoginOfAUserLoggedInLastTimeWaitsForTheSessionBeforeShowingTheSections() {
        // A user marked as logged in last time makes automatic login keep the login page until the
        // session is checked.
        savedCredentials(wasLoggedIn = true)
        val activity = launch(AUTO)
        val login = activity.loginView!!
        assertEquals(0, activity.sectionCount)

        (shadowOf(login).getJavascriptInterface(CookiesVerification.NAME) as CookiesVerification).onCookiesVerified(true)
        settle(activity)

        assertNull(activity.loginView)
        assertEquals(4, activity.sectionCount)
    }

    @Test
    fun persistentLoginWithoutAnEarlierLoginShowsTheSectionsAtOnce() {
        // Without saved credentials, automatic login shows the sections at once and no login page.
        val activity = launch(AUTO)
        assertEquals(4, activity.sectionCount)
        assertNull(activity.loginView)
    }

    @Test
    fun credentialsTypedOnALoginFormAreSavedWhenTheLoginSucceedsAndFillItAtTheNextStart() {
        val first = launch()
        val page = first.sectionView(0)
        page.answer("checkLogin()", "isNotLoggedIn")
        // Finding a form makes the app inject its submit listener, through which the test submits
        // the credentials.
        page.answer(FIND_FORM, "form")
        assertTrue(page.scripts().contains("window.FABuild.internal.addLoginSubmitListener()"))
        (shadowOf(page).getJavascriptInterface("bryj_build_login") as LoginSubmitInterface).onLoginSubmit("jean", "s3cret")
        page.answer("checkLogin()", "isLoggedIn")
        // The first activity is destroyed before the second launch, so only saved state carries
        // over.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first)

        val next = launch().sectionView(0)
        // On the next start, finding a form fills it with the credentials saved after the
        // successful login.
        next.answer(FIND_FORM, "form")

        assertTrue(next.scripts().any { "fillUsernameInLoginForm('jean')" in it && "fillPasswordInLoginForm('s3cret')" in it })
    }

    @Test
    fun persistentLoginWhoseCookiesAreNotVerifiedShowsTheLoginSection() {
        savedCredentials(wasLoggedIn = true)
        val activity = launch(AUTO)

        (shadowOf(activity.loginView!!).getJavascriptInterface(CookiesVerification.NAME) as CookiesVerification).onCookiesVerified(false)
        ShadowLooper.idleMainLooper()

        assertNotNull(activity.loginView)
        assertEquals(0, activity.sectionCount)
        assertNull(activity.findViewById<ViewGroup>(R.id.user_overlay_container).findViewById(SplashR.id.splashBackground))
    }

    @Test
    fun aScriptAddedToTheLoginSectionRunsThereOnly() {
        val activity = launch(FORCED)
        val login = activity.loginView!!
        // The script is among the login page's runs but none of the four sections' runs, while
        // every section still runs the state script.
        assertTrue(login.scripts().any { URGENCE_BUTTON in it })

        login.answer("checkLogin()", "isLoggedIn")
        settle(activity)

        assertEquals(4, activity.sectionCount)
        (0 until 4).map { activity.sectionView(it).scripts() }.forEach { assertTrue(it.contains("checkLogin()") && it.none { URGENCE_BUTTON in it }) }
    }

    @Test
    fun savedCredentialsFillTheLoginFormOfAPage() {
        savedCredentials(wasLoggedIn = true)
        // Credentials saved before launch fill a form found on an ordinary section.
        val page = launch().sectionView(0)

        page.answer(FIND_FORM, "form")

        assertTrue(page.scripts().any { "fillUsernameInLoginForm('jean')" in it && "fillPasswordInLoginForm('s3cret')" in it })
    }

    @Test
    fun biometricsOnTheLoginPageFillItsFormAndThePluginsHearTheLoginWasByBiometrics() {
        // Biometrics are available and credentials saved before launch, with the automatic prompt
        // enabled in the config.
        biometricsOnDevice(true)
        savedCredentials(wasLoggedIn = false)
        val activity = launch(FORCED, biometrics = true)
        val login = activity.loginView!!

        // Finding the form brings up the biometric prompt; succeeding fills the form with the
        // saved credentials.
        login.answer(FIND_FORM, "form")
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper()
        assertTrue(login.scripts().any { "fillUsernameInLoginForm('jean')" in it && "fillPasswordInLoginForm('s3cret')" in it })

        // After the logged-in answer the plugins tell the page the login was by biometrics.
        login.answer("checkLogin()", "isNotLoggedIn")
        login.answer("checkLogin()", "isLoggedIn")
        assertTrue(login.scripts().any { "setAuthMode('biometrics')" in it })
    }

    @Test
    fun withoutBiometricsOnTheDeviceNoPromptShowsAndTheFormStaysEmpty() {
        // Without biometrics on the device no prompt appears and no password is filled, even with
        // saved credentials.
        biometricsOnDevice(false)
        savedCredentials(wasLoggedIn = false)
        val page = launch(biometrics = true).sectionView(0)

        page.answer(FIND_FORM, "form")

        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertTrue(page.scripts().none { "fillPasswordInLoginForm('" in it })
    }

    @Test
    fun anEmptyLoginStateScriptChecksForAVisiblePasswordField() {
        // An empty state script falls back to the generic login state check.
        val activity = launch(FORCED, checkScript = "")
        assertTrue(activity.loginView!!.scripts().contains("FABuild.internal.login.genericLoginState();"))
    }

    @Test
    fun aButtonOfTheSectionsClosedByALogoutNoLongerFollowsTheCounter() {
        // A floating share button on Documents whose badge shows the counter new_documents.
        val badge = """{"badge_style":{"badge_color":"#D52B1E","badge_font_color":"#FFFFFF","badge_font_name":"","badge_font_size":10},
            "source_id":"new_documents","show_0":false}"""
        // A counter collected on Documents, a floating share button there with its badge, and
        // forced login.
        val activity = launchWithConfig {
            fun json(text: String) = JsonParser.parseString(text)
            add("counter_sources", json("""[{"source_id":"new_documents","script":"count()","default_value":"0","collect_in_sections":[1]}]"""))
            getAsJsonArray("sections")[1].asJsonObject.add("floating_buttons", json("""[{"button":{"states":[{"action":{"type":"share"},
                "icon_filename":"tab_menu","identifier":"share_page","badge":$badge}],"states_script":""},"floating_button_style":{
                "button_default_tint_color":"#003781","button_selected_tint_color":"#00255A","icon_default_tint_color":"#FFFFFF",
                "icon_selected_tint_color":"#E0E0E0"},"position":"bottom_right"}]"""))
            add("login", json("""{"enable_form_detection": true, "pre_fill_username": false, "login_state_script": "checkLogin()",
                "section": {"title": "Login", "url": "$LOGIN_URL", "allow_scroll_while_loading": false,
                "loading_percentage_before_show": 80, "prevent_zooming": false, "pull_to_refresh": false, "floating_buttons": [],
                "handle_urls": [], "web_content": {"css": [], "scripts": [], "selectors_to_remove": []}} $FORCED}"""))
        } as MainActivity
        // Logging in shows the sections; the Documents tab is then selected to reach its share
        // button.
        activity.loginView!!.answer("checkLogin()", "isLoggedIn")
        settle(activity)
        (activity.findViewById<ViewGroup>(R.id.tabBar).getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        // The frame around the share button's image; its child 1 is the badge.
        val share = ArrayList<View>().also {
            activity.window.decorView.findViewsWithText(it, "share_page", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single().parent as ViewGroup

        // Logging out from section 0 closes the sections that held the button.
        activity.sectionView(0).answer("checkLogin()", "isNotLoggedIn")
        settle(activity)
        // A later counter value leaves the old button's badge GONE.
        activity.presenter.cartManager.setCartValue("new_documents", 4)
        ShadowLooper.idleMainLooper()

        assertEquals(View.GONE, share.getChildAt(1).visibility)
    }

    private companion object {
        const val LOGIN_URL = "http://127.0.0.1:8080/login/"
        /**
         * FORCED and AUTO are JSON fragments starting with a comma, spliced after the login
         * section's object.
         */
        const val FORCED = """, "force_login": {"urls_to_hide": []}"""
        const val AUTO = """, "auto_login": {}"""
        /**
         * Compared after trimming with exact equality, so these strings must match the injected
         * scripts.
         */
        const val FIND_FORM = "window.FABuild.internal.findLoginElements();"
        const val URGENCE_BUTTON = "window.BryjBuildCustom.addUrgenceButton();"
    }
}
