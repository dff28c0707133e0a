/*
 * Drives MainActivity under Robolectric with a config that launch() extends, to check header and
 * floating buttons, counter badges and barcode scanning. Every WebView gets the
 * ScriptRecordingWebView shadow, so each script the app evaluates is kept with its callback and
 * the test plays the page: answer() hands the latest run of a script a JSON result, then idles the
 * main looper so the UI reacts before the assertions. Buttons are found by the state id in their
 * content description and badges by their text. Each test launches first, then picks a section,
 * answers its scripts and idles before checking views, started intents or loaded URLs.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.allianz.plugins.nativemenu.NativeMenu
import ai.meldavex.host.launchWithConfig
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.exported.controllers.CartController
import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import app.barcode.BarcodeJsInterface
import app.framework.core.PluginAccessPointImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.TimeUnit

/**
 * Navbar and floating buttons, counters with their badges, and the barcode scanner, from MainActivity with
 * the bundled config plus a header on Assurances (section 0) and a counter, badges and a floating share
 * button on Documents (section 1).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ButtonsBadgesBarcodeTest.ScriptRecordingWebView::class])
class ButtonsBadgesBarcodeTest {
    /** Keeps every script handed to a WebView with its callback: the test answers for the page. */
    @Implements(WebView::class)
    class ScriptRecordingWebView : ShadowWebView() {
        /**
         * Entries are in call order, so the last matching entry is the most recent run; a null
         * callback marks a script whose result nobody waits for, and answer() never picks those.
         */
        val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script to callback
            // Delegates afterwards so ShadowWebView's own handling of the script still happens.
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * The "%@" marks where the scanned value goes: a scan of 4006381333931 loads
     * produit?ean=4006381333931, as the barcode test checks.
     */
    private val scan = "http://127.0.0.1:8080/assurances/produit?ean=%@"

    /**
     * The badge argument is a raw fragment that must start with a comma because it is spliced just
     * before the closing brace; the empty default leaves a valid object, e.g.
     * {"action":{"type":"back"},"icon_filename":"tab_menu","identifier":"go_back"}.
     */
    private fun state(id: String, action: String, badge: String = "") =
        """{"action":$action,"icon_filename":"tab_menu","identifier":"$id"$badge}"""

    /**
     * An empty states_script means no page script is asked which state to show; the toggle test
     * relies on this for the light button.
     */
    private fun button(vararg states: String, script: String = "") =
        """{"states":[${states.joinToString(",")}],"states_script":"$script"}"""

    private val badgeStyle = """{"badge_color":"#D52B1E","badge_font_color":"#FFFFFF","badge_font_name":"","badge_font_size":10}"""

    /**
     * Section 0's header: a back button on the left; on the right two toggles (fav with a state
     * script, light without), a button handing an action to native_menus, and a barcode button
     * using the scan pattern.
     */
    private val header = """{"identifier":"assurances",
        "title":{"title_label_color":"#000000","title_label_font_name":"","title_label_font_size":16,"title_position":"center"},
        "left_buttons":[${button(state("go_back", """{"type":"back"}"""))}],
        "right_buttons":[
          ${button(state("fav_off", """{"type":"toggle","script":"window.fav(true)"}"""),
                   state("fav_on", """{"type":"toggle","script":"window.fav(false)"}"""), script = "window.favState()")},
          ${button(state("light_off", """{"type":"toggle","script":"window.light(true)"}"""),
                   state("light_on", """{"type":"toggle","script":"window.light(false)"}"""))},
          ${button(state("open_menu", """{"type":"plugin","plugin_id":"native_menus","data":{"menu_id":"main"}}"""))},
          ${button(state("scan_code", """{"type":"barcode","url_pattern":"$scan"}"""))}],
        "header_style":{"background_color":"#FFFFFF","icon_default_tint_color":"#003781","icon_selected_tint_color":"#00255A",
          "nav_bar_button_margins":4,"nav_bar_button_spacing":8,"nav_bar_button_size":32,"nav_bar_side_margin":8,"nav_bar_translucent":false}}"""

    /**
     * The same string goes into the config and into answer(), because recorded runs are matched by
     * exact equality.
     */
    private val counterScript = "document.querySelectorAll('.document.unread').length"

    /** The bundled config with the buttons, the counter source and the badges of this test. */
    private fun launch(): MainActivity = launchWithConfig {
        fun json(text: String) = JsonParser.parseString(text)
        // Collected only in section index 1, with "0" as the value before the page answers.
        add("counter_sources", json("""[{"source_id":"new_documents","script":"$counterScript","default_value":"0","collect_in_sections":[1]}]"""))
        val sections = getAsJsonArray("sections")
        sections[0].asJsonObject.add("header", json(header))
        val documents = sections[1].asJsonObject
        // show_0 false hides the badge at zero, as the non-number test shows.
        documents.add("badge", json("""{"badge_style":$badgeStyle,"source_id":"new_documents","show_0":false}"""))
        documents.add("floating_buttons", json("""[{"button":${button(state("share_page", """{"type":"share"}""",
                ""","badge":{"badge_style":$badgeStyle,"source_id":"new_documents","show_0":false}"""))},
            "floating_button_style":{"button_default_tint_color":"#003781","button_selected_tint_color":"#00255A",
              "icon_default_tint_color":"#FFFFFF","icon_selected_tint_color":"#E0E0E0"},"position":"bottom_right"}]"""))
    } as MainActivity

    /**
     * content_container has one child per section in config order; the WebView may be nested
     * inside it.
     */
    private fun MainActivity.sectionWebView(index: Int): WebView =
        findViewById<ViewGroup>(R.id.content_container).getChildAt(index).webView()

    /**
     * Depth-first search: casting a leaf that is not a ViewGroup throws, runCatching turns that
     * into null, and firstNotNullOf returns the first WebView found or throws when there is none.
     */
    private fun View.webView(): WebView =
        if (this is WebView) this else (this as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { g.getChildAt(it).webView() }.getOrNull() } }

    /** The button showing the state [id] (its image carries the state's id). */
    private fun Activity.button(id: String): View =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single()

    /**
     * Idling after the click lets work the click posted to the main looper finish before the
     * caller asserts.
     */
    private fun Activity.tap(id: String) {
        button(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The cast assumes every view matched by findViewsWithText is a TextView.
     */
    private fun View.texts(text: String): List<String> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.map { (it as TextView).text.toString() }

    /**
     * The tab bar's child 1 holds one cell per section, so index is the section's index.
     */
    private fun MainActivity.tabCell(index: Int): View = (findViewById<ViewGroup>(R.id.tabBar).getChildAt(1) as ViewGroup).getChildAt(index)

    /**
     * Shadow.extract returns this WebView's recording shadow, so the list is per WebView.
     */
    private fun WebView.scripts() = Shadow.extract<ScriptRecordingWebView>(this).scripts

    /** The page answers the last evaluation of [script] with [result]. */
    private fun WebView.answer(script: String, result: String) {
        // Only the latest run that waits for a result is answered; earlier runs of the same script
        // stay unanswered. The result is JSON text, so a string is passed quoted, e.g.
        // "\"fav_off\"".
        scripts().last { it.first == script && it.second != null }.second!!.onReceiveValue(result)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun backButtonGoesBackInTheSectionsWebView() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        val page = "http://127.0.0.1:8080/assurances/contrat/12"
        // The engine's history: the section's page, then the page the user went on to.
        shadowOf(webView).pushEntryToHistory(webView.url)
        webView.loadUrl(page)
        shadowOf(webView).pushEntryToHistory(page)
        settle(activity)

        activity.tap("go_back")

        // Exactly one goBack, landing on the section's root URL.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals("http://127.0.0.1:8080/assurances/", webView.url)
    }

    @Test
    fun floatingShareButtonOpensTheShareSheetWithThePageUrl() {
        val activity = launch()
        // Selects the Documents tab, whose floating share button is tapped next.
        activity.tabCell(1).performClick()

        activity.tap("share_page")

        // The share sheet is a chooser wrapping an ACTION_SEND whose text is the current section's
        // URL.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("http://127.0.0.1:8080/documents/", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun toggleRunsItsScriptThenTheStateScriptSwitchesTheButtonsState() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        // Answering the state script from the load shows fav_off first.
        webView.answer("window.favState()", "\"fav_off\"")

        activity.tap("fav_off")
        // The toggle runs its own script first; the state shown next comes from the state script's
        // answer.
        assertEquals("window.fav(true)", webView.scripts().last().first)
        webView.answer("window.fav(true)", "null")
        webView.answer("window.favState()", "\"fav_on\"")

        // Visibility is checked on the parent, the frame that holds the button's image.
        assertEquals(View.VISIBLE, (activity.button("fav_on").parent as View).visibility)

        // Without a state script, the next state shows once the toggle's script ran.
        activity.tap("light_off")
        // With no state script, each answered toggle script moves to the next state: light_off,
        // light_on, then light_off again. The final button() call is the assertion, as single()
        // throws unless exactly one view matches.
        webView.answer("window.light(true)", "null")
        activity.tap("light_on")
        webView.answer("window.light(false)", "null")
        activity.button("light_off")
    }

    @Test
    fun stateScriptRunsAgainOnLaterTicksAndTheStateThePageNamesShows() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        webView.answer("window.favState()", "\"fav_off\"")
        // Counts every recorded run, answered or not, so the difference shows how often the script
        // was re-run.
        fun stateRuns() = webView.scripts().count { it.first == "window.favState()" }
        val afterLoad = stateRuns()

        // 300 ms of looper time must bring at least three more runs of the state script.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertTrue(stateRuns() >= afterLoad + 3)
        // The page changed the state by itself: the tick's run of the state script tells it.
        webView.answer("window.favState()", "\"fav_on\"")

        assertEquals(View.VISIBLE, (activity.button("fav_on").parent as View).visibility)
    }

    @Test
    fun pluginButtonHandsItsActionToThePluginAndThePluginHidesOrShowsIt() {
        val activity = launch()
        val overlays = activity.findViewById<ViewGroup>(R.id.user_overlay_container)
        val before = overlays.childCount

        activity.tap("open_menu")
        // Tapping the plugin button adds exactly one view to the overlay container.
        assertEquals(before + 1, overlays.childCount)

        // The plugin's ActionController (the hub keys it by the plugin's id) hides its action in section 0.
        val actions = PluginAccessPointImpl(NativeMenu(activity)).getActionController()
        val frame = activity.button("open_menu").parent as View
        // setVisibility takes the section index; idling applies the change to the button's frame,
        // which turns GONE then VISIBLE again.
        actions.setVisibility(0, false)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, frame.visibility)
        actions.setVisibility(0, true)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, frame.visibility)
    }

    @Test
    fun counterScriptSetsTheCartCounterShownOnTheTabAndTheButtonAndTheCartControllerSetsIt() {
        val activity = launch()
        // The presenter's cart manager is used here through the CartController interface.
        val cart: CartController = activity.presenter.cartManager
        val heard = mutableListOf<String>()
        // Records each change as "id=value", so the list shows both the count and the order of
        // notifications.
        cart.setCartValueListener { id, value -> heard += "$id=$value" }
        activity.tabCell(1).performClick()

        // "3" is a JSON number, so the counter becomes 3, the listener hears it once, and only
        // Documents' tab cell and its share button show the badge, while tab 0 shows nothing.
        activity.sectionWebView(1).answer(counterScript, "3")

        assertEquals(3, cart.getCartValue("new_documents"))
        assertEquals(listOf("new_documents=3"), heard)
        assertEquals(listOf("3"), activity.tabCell(1).texts("3"))
        assertEquals(emptyList<String>(), activity.tabCell(0).texts("3"))
        assertEquals(listOf("3"), (activity.button("share_page").parent as View).texts("3"))

        // A value set through the controller reaches the badges as well once the looper idles.
        cart.setCartValue("new_documents", 5)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("5"), activity.tabCell(1).texts("5"))
    }

    @Test
    fun counterScriptIsNotRunWhileAPageLoads() {
        val activity = launch()
        val webView = activity.sectionWebView(1)
        // The client the app installed lets the test fire page lifecycle callbacks directly.
        val client = shadowOf(webView).webViewClient!!
        // Counts runs of the counter script started by run() or in the following second of looper
        // time; runs recorded before are dropped first.
        fun countsIn(run: () -> Unit): Int {
            val before = webView.scripts().size
            run()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            return webView.scripts().drop(before).count { it.first == counterScript }
        }

        // Nothing runs after a page start; runs resume once that page finishes.
        assertEquals(0, countsIn { client.onPageStarted(webView, "http://127.0.0.1:8080/documents/2", null) })
        assertTrue(countsIn { client.onPageFinished(webView, "http://127.0.0.1:8080/documents/2") } > 0)
    }

    @Test
    fun counterResultThatIsNoNumberCountsAsZeroAndZeroHidesTheBadges() {
        val activity = launch()
        val webView = activity.sectionWebView(1)
        activity.tabCell(1).performClick()
        // Answering 2 first makes the badge visible, so hiding it afterwards is observable.
        webView.answer(counterScript, "2")

        // A JSON string is not a number, so the counter falls to 0, and show_0 false hides both
        // the tab text and the button's badge.
        webView.answer(counterScript, "\"none\"")

        assertEquals(0, activity.presenter.cartManager.getCartValue("new_documents"))
        assertEquals(emptyList<String>(), activity.tabCell(1).texts("0") + activity.tabCell(1).texts("2"))
        // Child 1 of the share button's frame is its badge view.
        assertEquals(View.GONE, ((activity.button("share_page").parent as ViewGroup).getChildAt(1)).visibility)
    }

    /** zxing's capture screen answering a scan. */
    private fun scanned(value: String, format: String) =
        Intent().putExtra(Intents.Scan.RESULT, value).putExtra(Intents.Scan.RESULT_FORMAT, format)

    @Test
    fun barcodeButtonStartsTheScannerAndTheScannedValueLoadsInTheSection() {
        val activity = launch()

        activity.tap("scan_code")

        // The scanner is started for a result, so its answer comes back through receiveResult.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        assertEquals(Intents.Scan.ACTION, started.intent.action)
        // Resolving the intent checks that the package manager finds CaptureActivity for it.
        assertEquals(CaptureActivity::class.java.name, activity.packageManager.resolveActivity(started.intent, 0)!!.activityInfo.name)
        // The scanned value replaces the "%@" in the button's url_pattern.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, scanned("4006381333931", "EAN_13"))
        assertEquals("http://127.0.0.1:8080/assurances/produit?ean=4006381333931", shadowOf(activity.sectionWebView(0)).lastLoadedUrl)
    }

    /**
     * onValue turns a scan into "format:value"; overrides decides whether the delegate keeps the
     * value, in which case nothing loads.
     */
    private class Delegate(val overrides: Boolean) : BarcodeDelegate {
        override val prompt = "Scannez le code"
        override fun onValue(input: String, format: String) = "$format:$input"
        /**
         * The order here gives the comma-joined FORMATS extra "QR_CODE,EAN_13".
         */
        override fun shouldExpectFormats() = listOf(BarcodeDelegate.BarcodeFormat.QR_CODE, BarcodeDelegate.BarcodeFormat.EAN_13)
        override fun shouldOverrideValueProcessing(input: String, format: String) = overrides
    }

    @Test
    fun pageScanThroughItsInterfaceFollowsTheSectionsBarcodeDelegate() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        // The delegate is set on section 0's controller, the section whose page calls the
        // fa_barcode interface.
        activity.sectionControllers[0].setBarcodeDelegate(Delegate(overrides = false))

        (shadowOf(webView).getJavascriptInterface("fa_barcode") as BarcodeJsInterface).scan(scan)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("QR_CODE,EAN_13", started.intent.getStringExtra(Intents.Scan.FORMATS))
        assertEquals("Scannez le code", started.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, scanned("ab c", "QR_CODE"))
        // The delegate's "QR_CODE:ab c" is percent-encoded before it replaces "%@": the colon
        // becomes %3A and the space %20.
        assertEquals("http://127.0.0.1:8080/assurances/produit?ean=QR_CODE%3Aab%20c", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun cancelledScanOrADelegateThatTakesTheValueLoadsNothing() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        // Captured before the scans so any later load would change it.
        val before = shadowOf(webView).lastLoadedUrl
        activity.sectionControllers[0].setBarcodeDelegate(Delegate(overrides = true))

        activity.tap("scan_code")
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        // A cancelled scan comes back with no data Intent.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        activity.tap("scan_code")
        val taken = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(taken.intent, Activity.RESULT_OK, scanned("4006381333931", "EAN_13"))

        // Neither the cancelled scan nor the value the delegate kept loaded a page.
        assertEquals(before, shadowOf(webView).lastLoadedUrl)
    }
}
