/*
 * Launches MainActivity with a config that each test edits, then acts as the web engine by calling
 * the section WebView's clients. It checks JS dialogs, where new windows and links go under the
 * external-link policy, HTTP basic auth, and which injections and interceptors reach which pages.
 * The PageScripts shadow, set for the whole class, records every script evaluated on a WebView.
 * pageStarts and pageFinishes clear that record around each engine callback, so each returns only
 * what ran at that moment. Links go through shouldOverrideUrlLoading with a minimal request, and
 * new windows go through onCreateWindow. After each step the main looper is idled, sometimes with
 * time advanced, so that posted and timed work has run.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.host.PageScripts
import ai.meldavex.host.launchWithConfig
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.exported.delegates.SectionJsDialogsDelegate
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionTyped
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.bridge.InternalBrowserDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What the config's policies and injections do to the sections' web views, from MainActivity started with a
 * test's config: JS dialogs, new windows per the external-link policy, HTTP basic auth, and the config's and
 * plugins' injections and interceptors by URL pattern and run type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScripts::class])
class WebPoliciesInjectionsTest {
    /**
     * edit is applied to the config JSON before the launch; the default lambda changes nothing.
     * The cast fails if the launched activity is not a MainActivity.
     */
    private fun launch(edit: JsonObject.() -> Unit = {}) = launchWithConfig(edit) as MainActivity

    /**
     * Throws if the config has no sections array or the index is out of range.
     */
    private fun JsonObject.section(index: Int): JsonObject = getAsJsonArray("sections")[index].asJsonObject

    private fun json(text: String) = JsonParser.parseString(text)

    private fun MainActivity.sectionWebView(index: Int): WebView =
        findViewById<ViewGroup>(R.id.content_container).getChildAt(index).webView()

    private fun View.webView(): WebView =
        if (this is WebView) this else (this as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { g.getChildAt(it).webView() }.getOrNull() } }

    /**
     * The recorded runs are pairs whose first element is the evaluated script text; the list is
     * mutable, so the helpers below clear it.
     */
    private fun WebView.runs() = Shadow.extract<PageScripts>(this).runs

    private fun WebView.evaluated(): List<String> = runs().map { it.first }

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * A non-zero millis advances the simulated clock by that much and runs the delayed tasks that
     * fall due; 0 runs only what is due now.
     */
    private fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /** The page at [url] starts (the Start injections run); returns what was evaluated then. */
    private fun WebView.pageStarts(url: String): List<String> {
        // loadUrl comes first so that the WebView's URL is the page; the runs are cleared after it
        // so that nothing recorded during the load is counted.
        loadUrl(url)
        runs().clear()
        shadowOf(this).webViewClient!!.onPageStarted(this, url, null)
        idle()
        // The copy matters because later helpers clear the same live list.
        return evaluated().toList()
    }

    /** The page at [url] finishes (the End injections run, the Continuous ones start ticking). */
    private fun WebView.pageFinishes(url: String): List<String> {
        // Does not load the URL; the page is expected to be on the WebView already, usually
        // through pageStarts.
        runs().clear()
        shadowOf(this).webViewClient!!.onPageFinished(this, url)
        idle()
        return evaluated().toList()
    }

    /**
     * Counts the entries that contain part anywhere, so a script that mentions two names counts
     * under each of them.
     */
    private fun List<String>.count(part: String) = count { it.contains(part) }

    // JS dialogs ----------------------------------------------------------------------------------------------

    @Test
    fun cancellingAConfirmOrPromptAnswersThePageWithCancel() {
        val webView = launch().sectionWebView(0)
        val chrome = shadowOf(webView).webChromeClient!!
        // Robolectric's JsResult.cancel() only records the cancel (it does not wake the page), so the answer
        // is read from its shadow.
        val confirm = JsResult(null)
        // The negative button answers a confirm as a cancel.
        chrome.onJsConfirm(webView, webView.url, "Delete?", confirm)
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(shadowOf(confirm).wasCancelled())

        val prompt = JsPromptResult(null)
        chrome.onJsPrompt(webView, webView.url, "Name?", "Ann", prompt)
        // Cancelling the dialog itself, as the system back key does, must also cancel the prompt.
        latestDialog().cancel() // system back
        idle()
        assertTrue(shadowOf(prompt).wasCancelled())
    }

    @Test
    fun aDialogsDelegateSetThroughTheSectionControllerTakesItsDialogsOver() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        var asked: String? = null
        // sectionControllers[0] belongs to section 0; returning true from the confirm hook tells
        // the app that the delegate handled that dialog.
        activity.sectionControllers[0].setJsDialogDelegate(object : SectionJsDialogsDelegate() {
            override fun shouldOverrideJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                asked = message
                return true
            }
        })
        // Taking the latest dialog beforehand lets assertSame prove that the confirm opened no new
        // dialog.
        val before = ShadowDialog.getLatestDialog()

        shadowOf(webView).webChromeClient!!.onJsConfirm(webView, webView.url, "Delete?", JsResult(null))
        assertEquals("Delete?", asked)
        assertSame(before, ShadowDialog.getLatestDialog())

        // What the delegate leaves (alerts here) still gets the app's dialog.
        shadowOf(webView).webChromeClient!!.onJsAlert(webView, webView.url, "Saved", JsResult(null))
        // The delegate overrides only confirm, so the alert still shows the app's own dialog.
        assertTrue(latestDialog().isShowing)
    }

    // New windows and links -----------------------------------------------------------------------------------

    /** A page opens a new window (window.open / target=_blank) and it starts loading [url]; returns the window. */
    private fun openNewWindow(webView: WebView, url: String): WebView {
        val transport = webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        shadowOf(webView).webChromeClient!!.onCreateWindow(webView, false, true, message)
        val window = transport.webView
        shadowOf(window).webViewClient!!.onPageStarted(window, url, null)
        idle()
        return window
    }

    /**
     * Builds a config edit that sets the policy for links leaving the sections' host to mode.
     */
    private fun linksLeavingTheHost(mode: String): JsonObject.() -> Unit = {
        getAsJsonObject("external_links").addProperty("different_domain", mode)
    }

    @Test
    fun newWindowLeavingTheHostUnderModalPolicyOpensInTheInternalBrowserDialog() {
        val activity = launch(linksLeavingTheHost("modal_webview"))
        val link = "https://example.org/brochure"

        val window = openNewWindow(activity.sectionWebView(0), link)
        // 200 ms of simulated time lets the dialog fragment show and any delayed steps within that
        // time run.
        idle(200)

        // The modal browser is the fragment tagged "internal_browser"; the new window's WebView
        // must be moved into its browser view.
        val dialog = activity.supportFragmentManager.findFragmentByTag("internal_browser") as InternalBrowserDialog
        assertTrue(dialog.dialog!!.isShowing)
        assertSame(dialog.browser, window.parent)
        assertEquals(link, shadowOf(window).lastLoadedUrl)

        // The close button dismisses the dialog, which must also remove the fragment.
        dialog.dialog!!.findViewById<View>(R.id.iv_close_button).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("internal_browser"))
    }

    @Test
    fun aContinuousScriptOfTheModalBrowserRunsOncePerTick() {
        val activity = launch(linksLeavingTheHost("modal_webview"))
        val window = openNewWindow(activity.sectionWebView(0), "https://example.org/brochure")
        idle(200)
        val dialog = activity.supportFragmentManager.findFragmentByTag("internal_browser") as InternalBrowserDialog
        // The continuous script is added to the dialog; pageFinishes then starts its ticking.
        dialog.addScripts(listOf(JsInjectionTyped("window.tick=1", JsInjection.RunType.Continuous)))
        window.pageFinishes("https://example.org/brochure")

        idle(1000)
        // 1000 ms of simulated time must give exactly 10 runs, one tick per 100 ms, with no
        // duplicate runs per tick.
        assertEquals(10, window.evaluated().count("window.tick=1"))
    }

    @Test
    @Suppress("DEPRECATION")
    fun newWindowLeavingTheHostUnderInAppBrowserPolicyOpensTheFullScreenBrowserThatBackCloses() {
        val activity = launch(linksLeavingTheHost("inapp_browser"))
        val link = "https://example.org/brochure"

        val window = openNewWindow(activity.sectionWebView(0), link)

        // Under this policy the browser is a view placed in full_screen_browser_container, not a
        // dialog fragment, and the window's WebView sits inside it.
        val browser = activity.fullScreenBrowserView!!
        assertSame(activity.findViewById<ViewGroup>(R.id.full_screen_browser_container), browser.parent)
        assertSame(browser, window.parent)
        assertEquals(link, shadowOf(window).lastLoadedUrl)

        // Back closes the browser and clears the reference but does not finish the activity.
        activity.onBackPressed()
        assertNull(activity.fullScreenBrowserView)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aLinkOnTheSectionsHostThatACustomRuleMatchesOpensWhereTheRuleSays() {
        val activity = launch {
            // In the JSON the pattern reads .*\.pdf, which has to match the whole URL:
            // conditions.pdf matches, and /contrat/12 does not.
            getAsJsonObject("external_links").add("custom",
                json("""[{"url_regexp": ".*\\.pdf", "presentation_mode": "modal_webview"}]""")) // a rule matches the whole URL
        }
        val webView = activity.sectionWebView(0)
        val client = shadowOf(webView).webViewClient!!
        // true means the app took the link; false lets the WebView load it itself.
        fun click(url: String) = client.shouldOverrideUrlLoading(webView, request(url))

        // No rule matches this link and it stays on the host, so the WebView keeps it and no
        // dialog opens.
        assertFalse(click("http://127.0.0.1:8080/assurances/contrat/12"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("internal_browser"))

        val pdf = "http://127.0.0.1:8080/assurances/conditions.pdf"
        assertTrue(click(pdf))
        idle(200)
        val dialog = activity.supportFragmentManager.findFragmentByTag("internal_browser") as InternalBrowserDialog
        assertEquals(pdf, shadowOf(dialog.browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aLinkToAUrlAnotherSectionHandlesLoadsInThatSectionAndSelectsItsTab() {
        val activity = launch() // the bundled config: Contacts (section 2) handles .../contacts/.*
        val webView = activity.sectionWebView(0)
        fun click(url: String) = shadowOf(webView).webViewClient!!.shouldOverrideUrlLoading(webView, request(url))
        fun shownSection() = activity.findViewById<ViewGroup>(R.id.content_container).let { c ->
            (0 until c.childCount).first { c.getChildAt(it).visibility == View.VISIBLE } }

        // A section's own start URL and a host URL that no section handles both stay in section 0.
        assertFalse(click("http://127.0.0.1:8080/assurances/")) // its own
        assertFalse(click("http://127.0.0.1:8080/assurances/contrat/12")) // no section's
        assertEquals(0, shownSection())

        val link = "http://127.0.0.1:8080/contacts/agences"
        // The app takes the link: it loads in section 2's WebView and section 2 becomes the shown
        // one.
        assertTrue(click(link))
        assertEquals(link, shadowOf(activity.sectionWebView(2)).lastLoadedUrl)
        assertEquals(2, shownSection())
    }

    @Test
    @Suppress("DEPRECATION")
    fun inBothInAppBrowsersTelMailtoAndIntentLinksStartOtherAppsWhileWebLinksLoadThere() {
        val activity = launch {
            // Two rules: PDFs open in the modal browser, and URLs ending in /plein-ecran open in
            // the full-screen browser.
            getAsJsonObject("external_links").add("custom", json("""[
                {"url_regexp": ".*\\.pdf", "presentation_mode": "modal_webview"},
                {"url_regexp": ".*/plein-ecran", "presentation_mode": "inapp_browser"}]"""))
        }
        val section = activity.sectionWebView(0)
        fun WebView.click(url: String) = shadowOf(this).webViewClient!!.shouldOverrideUrlLoading(this, request(url))
        // nextStartedActivity removes each start it returns, so the final null proves that the
        // https link started no activity.
        fun WebView.checkLinks() {
            for (link in listOf("tel:+33123456789", "mailto:agence@example.org")) {
                assertTrue(click(link))
                val started = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals(Uri.parse(link), started.data)
            }
            assertTrue(click("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Uri.parse("zxing://scan/"), started.data)
            assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
            assertFalse(click("https://example.org/tarifs"))
            assertNull(shadowOf(activity).nextStartedActivity)
        }

        // Opens the modal browser, whose inner WebView is checked first.
        section.click("http://127.0.0.1:8080/assurances/conditions.pdf")
        idle(200)
        val dialog = activity.supportFragmentManager.findFragmentByTag("internal_browser") as InternalBrowserDialog
        dialog.browser.findViewById<WebView>(R.id.webView).checkLinks()

        section.click("https://example.org/plein-ecran")
        activity.fullScreenBrowserView!!.findViewById<WebView>(R.id.webView).checkLinks()
    }

    @Test
    fun httpBasicAuthIsAnsweredWithTheConfigsEnvironmentCredentials() {
        val webView = launch {
            // The credentials come from the config's environment object.
            add("environment", json("""{"basic_auth_username":"ann","basic_auth_password":"s3cret"}"""))
        }.sectionWebView(0)
        // The same handler is reused for both requests; answer records the last proceed call.
        var answer: Pair<String, String>? = null
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answer = username to password }
        }

        shadowOf(webView).webViewClient!!.onReceivedHttpAuthRequest(webView, handler, "example.org", "Staging")
        assertNull(answer) // another host than the page's gets no credentials

        shadowOf(webView).webViewClient!!.onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "Staging")

        assertEquals("ann" to "s3cret", answer)
    }

    // Injections ----------------------------------------------------------------------------------------------

    @Test
    fun configCssScriptsAndSelectorsReachMatchingPagesAtTheirMoment() {
        // Each entry carries a url_regexp that only has to occur in the URL: /assurances/ is found
        // in the page below.
        val activity = launch {
            section(0).add("web_content", json("""{
                "css": [{"selector": "#promo", "properties": "display:none", "url_regexp": "/assurances/"}],
                "scripts": [
                    {"execution": "document_start", "script": "window.cfgStart=1", "url_regexp": "/assurances/"},
                    {"execution": "document_end", "script": "window.cfgEnd=1", "url_regexp": "/assurances/"},
                    {"execution": "continuous", "script": "window.cfgTick=1", "url_regexp": "/assurances/"},
                    {"execution": "document_end", "script": "window.cfgElsewhere=1", "url_regexp": "/documents/"}],
                "selectors_to_remove": [{"selector_to_remove": ".cookie-banner", "url_regexp": "/assurances/"}]}"""))
        }
        val webView = activity.sectionWebView(0)
        val page = "http://127.0.0.1:8080/assurances/contrat/12"

        // At page start only the document_start script runs; the CSS, the end script and the
        // continuous script do not.
        val atStart = webView.pageStarts(page)
        assertEquals(1, atStart.count("cfgStart"))
        assertEquals(0, atStart.count("cfgEnd") + atStart.count("cfgTick") + atStart.count("#promo"))

        val atEnd = webView.pageFinishes(page)
        assertEquals(1, atEnd.count("cfgEnd"))
        assertEquals(0, atEnd.count("cfgStart") + atEnd.count("cfgTick"))

        webView.runs().clear()
        // In 350 ms of simulated time the continuous script must run at least three times.
        idle(350)
        val ticks = webView.evaluated().filter { it.contains("cfgTick") }
        assertTrue("continuous scripts repeat: ${ticks.size}", ticks.size >= 3)
        // Each tick carries the CSS rule, written as "#promo {display:none}", and the selector to
        // remove, so both are applied on every repeat.
        assertTrue(ticks.all { it.contains("#promo {display:none}") && it.contains(".cookie-banner") })

        // The same section on a page no pattern of these matches gets none of them, and the other one.
        val other = "http://127.0.0.1:8080/documents/7"
        // The three parts are evaluated in order: the start record and the finish record are
        // copies, then the live list is cleared and idled for 350 ms before its texts are read.
        val elsewhere = webView.pageStarts(other) + webView.pageFinishes(other) +
            webView.runs().also { it.clear(); idle(350) }.map { it.first }
        // None of the /assurances/ entries may reach /documents/7, and the /documents/ end script
        // must run there exactly once.
        assertEquals(0, listOf("cfgStart", "cfgEnd", "cfgTick", "#promo", ".cookie-banner").sumOf { elsewhere.count(it) })
        assertEquals(1, elsewhere.count("cfgElsewhere"))
        assertEquals(0, atStart.count("cfgElsewhere") + atEnd.count("cfgElsewhere"))
    }

    @Test
    fun aPluginsInjectionAndInterceptorReachOnlyTheirSection() {
        val activity = launch()
        // An empty CSS response whose identity the later assertSame checks.
        val response = WebResourceResponse("text/css", "utf-8", "".byteInputStream())
        // The plugin's end script is limited by its own pattern to /documents/ pages.
        activity.sectionControllers[1].addInjection(
            JsInjectionTyped("window.pluginEnd=1", JsInjection.RunType.End, Regex("/documents/")))
        activity.sectionControllers[1].addInterceptor(object : RequestInterceptor {
            // The interceptor answers only paths ending in .css; null lets the request go to the
            // network.
            override fun intercept(request: WebResourceRequest) = response.takeIf { request.url.path!!.endsWith(".css") }
        })
        val documents = activity.sectionWebView(1)
        val assurances = activity.sectionWebView(0)

        // Each run block returns what ran at page finish. The plugin's script runs in section 1 on
        // /documents/, does not run on /menu/ because of its pattern, and does not run in section
        // 0 because it belongs to section 1.
        assertEquals(1, documents.run { pageStarts("http://127.0.0.1:8080/documents/"); pageFinishes("http://127.0.0.1:8080/documents/") }.count("pluginEnd"))
        assertEquals(0, documents.run { pageStarts("http://127.0.0.1:8080/menu/"); pageFinishes("http://127.0.0.1:8080/menu/") }.count("pluginEnd"))
        assertEquals(0, assurances.run { pageStarts("http://127.0.0.1:8080/documents/"); pageFinishes("http://127.0.0.1:8080/documents/") }.count("pluginEnd"))

        // Only section 1's CSS request gets the plugin's exact response; its JS request and
        // section 0's CSS request both go to the network.
        assertSame(response, documents.requestFor("http://127.0.0.1:8080/static/site.css"))
        assertNull(documents.requestFor("http://127.0.0.1:8080/static/site.js"))
        assertNull(assurances.requestFor("http://127.0.0.1:8080/static/site.css"))
    }

    /** What the section answers when its page requests [url] (null: the network does). */
    private fun WebView.requestFor(url: String): WebResourceResponse? =
        shadowOf(this).webViewClient!!.shouldInterceptRequest(this, request(url))

    /**
     * Only the URL matters to the code these tests call; the request is a plain GET, not for the
     * main frame, with no gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
