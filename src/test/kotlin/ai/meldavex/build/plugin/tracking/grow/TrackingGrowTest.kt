package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.Grow
import ai.meldavex.GrowTestSupport
import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import android.os.Looper
import android.webkit.WebView
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import org.robolectric.Robolectric
import app.framework.core.PluginAccessPointImpl
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * Jobs: the started app (MainActivity, its hub registering the plugin from the bundled config) with the SDK
 * started against its server stand-in; a page calling the `tracking_grow` interface is the method of the
 * interface object added to the section's WebView called. Rules: the plugin registered as the hub does (PluginAccessPointImpl, the bundled config's `tracking_grow`
 * entry) with the SDK started against its server stand-in. The sections are recorders: a page calling
 * the `tracking_grow` interface is the interface's method called, and a script's result is handed
 * to the injection that asked for it.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingGrowTest : GrowTestSupport() {
    private val plugin = TrackingGrow(app)
    /**
     * Wraps the plugin as the hub does; the listeners the plugin sets during register are read
     * back from it.
     */
    private val point = PluginAccessPointImpl(plugin)
    /**
     * Indices 0 to 3 are the sections; the bundled config gives click events to section 2 only.
     */
    private val sections = listOf("assurances", "documents", "contacts", "menu").map { Section("http://127.0.0.1:8080/$it/") }

    /**
     * url is a var so a test can move a section to another site before the page calls in.
     */
    private class Section(var url: String) {
        val interfaces = mutableListOf<JsInterfaceInjection>()
        val injections = mutableListOf<JsInjection>()
        /**
         * getCurrentUrl reads url on every call; added interfaces and injections are kept; any
         * other method returns null.
         */
        val controller = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebSectionController::class.java)) { _, method, args ->
            when (method.name) {
                "getCurrentUrl" -> url
                "addInterface" -> { interfaces += args[0] as JsInterfaceInjection; null }
                "addInjection" -> { injections += args[0] as JsInjection; null }
                else -> null
            }
        } as WebSectionController

        /**
         * Fails unless exactly one interface is named tracking_grow.
         */
        val page get() = interfaces.single { it.name == "tracking_grow" } as SectionJsInterface

        /** The page evaluates [script] to [result] (as the WebView reports it: JSON). */
        fun answer(script: String, result: String) {
            // Idling first records injections the plugin posted before they are matched.
            shadowOf(Looper.getMainLooper()).idle()
            val runner = InjectionRunner { }
            // Every injection with exactly this script gets the result, JSON as the WebView gives
            // it, so a string arrives quoted: "\"Documents\"".
            injections.filter { it.script == script }.forEach { it.resultHandler(result, runner) }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun start(edit: JSONObject.() -> Unit = {}) {
        startGrow()
        val config = app.assets.open("config_derived.json").reader().readText()
        // edit changes the tracking_grow entry before it is turned back into text for register.
        plugin.register(point, JSONObject(config).getJSONObject("plugins").getJSONObject("tracking_grow").apply(edit).toString())
        // Sections become ready only after register; the `!!` fails if register set no lifecycle
        // listener.
        point.sdkLifecycleListener!!.onSectionsReady(sections.map { it.controller })
    }

    /** The app as a user starts it (the SDK already started): MainActivity, its hub registering the plugin. */
    private fun startApp(): MainActivity {
        startGrow()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        return activity
    }

    private fun MainActivity.section(index: Int): CustomizableWebView = presenter.sections[index].webView

    /** The page calls the `tracking_grow` interface the plugin added to its WebView. */
    private fun WebView.page() = shadowOf(this).getJavascriptInterface("tracking_grow") as SectionJsInterface

    @Test
    fun aPageViewInATrackedSectionSendsItsEventWithTheEvaluatedDetails() {
        val webView = startApp().section(0)

        webView.page().onDOMContentLoaded()
        shadowOf(Looper.getMainLooper()).idle()
        // the detail's script is handed to the WebView for the page's end; the page evaluates it
        val title = webView.injectionSource.all.single { it.script == "document.title" }
        assertTrue(title.shouldBeCalled(webView.url!!, JsInjection.RunType.End))
        // The page's answer as JSON: the quotes are stripped before the value is sent.
        title.resultHandler("\"Mes contrats\"", InjectionRunner { })
        shadowOf(Looper.getMainLooper()).idle()

        waitFor("the page view event") { event("section_viewed") != null }
        assertEquals("Mes contrats", event("section_viewed")!!.getJSONObject("parameters").getString("page_title"))
    }

    @Test
    fun aClickOnAConfiguredSelectorSendsItsEvent() {
        startApp().section(2).page().onClick("contact_clicked")

        waitFor("the click event") { event("contact_clicked") != null }
    }

    @Test
    fun everyTrackedSectionGetsThePluginScriptAtPageStartAndOnlySection2ItsClickListeners() {
        start()
        val script = app.resources.openRawResource(R.raw.script).reader().readText()
        // The raw script goes into every section at page start.
        assertTrue(sections.all { section -> section.injections.any { it.script == script && it.shouldBeCalled(section.url, JsInjection.RunType.Start) } })
        // Matched as exact text, quoting included.
        val registration = "FABuild.plugins.tracking_grow.addClickEventListener('a[href^=\"tel:\"], a[href^=\"mailto:\"]','contact_clicked');"
        assertTrue(sections[2].injections.any { it.script == registration })
        assertFalse(sections[0].injections.any { it.script == registration })
    }

    @Test
    fun eventsWhoseConditionsDoNotHoldAreNotSent() {
        start()
        // the click event is for section 2 only; the page view wants a URL of the local site
        sections[0].page.onClick("contact_clicked")
        // Changed before the page calls in, so the URL condition sees the foreign site.
        sections[1].url = "https://example.com/"
        sections[1].page.onDOMContentLoaded()
        sections[2].page.onClick("unknown_tag")
        // Even with the title answered, no page view goes out.
        sections[1].answer("document.title", "\"Documents\"")

        // Time passes before checking that none of the events arrived.
        runFor(12)
        assertFalse(eventNames().any { it == "contact_clicked" || it == "section_viewed" || it == "unknown_tag" })
    }

    @Test
    fun eventsWithADetailOfAnotherTypeAreSentWithTheirStringDetails() {
        // A number detail next to the string one; history.length is never answered, yet both
        // events are sent with the title.
        val number = JSONObject().put("value_type", "number").put("script", "history.length").put("key_for_detail", "depth")
        start {
            getJSONArray("page_events").getJSONObject(0).getJSONArray("details").put(number)
            getJSONArray("click_events").getJSONObject(0).put("details", JSONArray().put(
                JSONObject().put("script", "document.title").put("key_for_detail", "page_title")).put(number))
        }
        sections[2].page.onDOMContentLoaded()
        sections[2].page.onClick("contact_clicked")
        sections[2].answer("document.title", "\"Contacts\"")

        waitFor("the page view and click events") { event("section_viewed") != null && event("contact_clicked") != null }
        assertEquals("Contacts", event("contact_clicked")!!.getJSONObject("parameters").getString("page_title"))
    }

    @Test
    fun aPageViewEventWithoutASectionListIsSentFromEverySection() {
        start {
            remove("click_events")
            getJSONArray("page_events").getJSONObject(0).getJSONObject("conditions").remove("sections")
        }
        sections[0].page.onDOMContentLoaded()
        sections[0].answer("document.title", "\"Mes contrats\"")

        waitFor("the page view event") { event("section_viewed") != null }
    }

    @Test
    fun aClickEventWithoutASectionListGetsItsListenersInEverySection() {
        start { getJSONArray("click_events").getJSONObject(0).getJSONObject("conditions").remove("sections") }
        val registration = "FABuild.plugins.tracking_grow.addClickEventListener('a[href^=\"tel:\"], a[href^=\"mailto:\"]','contact_clicked');"
        assertTrue(sections.all { section -> section.injections.any { it.script == registration } })

        sections[0].page.onClick("contact_clicked")
        waitFor("the click event") { event("contact_clicked") != null }
    }

    @Test
    fun theUserIdFromItsScriptGoesToTheSdkAndIsResetOnLogout() {
        start()
        // The SDK gets the id at once; the device info with it follows asynchronously.
        sections[0].answer("window.localStorage.getItem('user_id')", "\"user-42\"")
        assertEquals("user-42", Grow.Device.userId)
        waitFor("the device info with the user id") { server.deviceInfos().any { it.optString("userId") == "user-42" } }

        point.loginEventListener!!.onLoggedOut()
        assertEquals(null, Grow.Device.userId)
        // last() checks the newest device info, sent after logout.
        waitFor("the device info without it") { server.deviceInfos().last().isNull("userId") }
    }
}
