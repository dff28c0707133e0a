/*
 * Drives MainActivity under Robolectric with the bundled config and stands in for the web engine.
 * It calls the first section's WebChromeClient and WebViewClient directly, then checks what the
 * app does in answer: alert, confirm and prompt dialogs, the file chooser round trip, location and
 * camera permissions, new windows, the section loader, and holding back network status while the
 * app is stopped. Each test launches its own activity. Helpers find a section's WebView by walking
 * the content container, take the latest shown AlertDialog, and idle the main looper after each
 * click so work the listener posts has run before the assertions.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The main screen's features as a user meets them, from MainActivity with the bundled config. */
@RunWith(RobolectricTestRunner::class)
class MainScreenFeaturesTest {
    /** Starts the app; the config is read off the main thread, so rounds go on until every section has its page. */
    private fun launch(): MainActivity {
        // setup() takes the activity through creation, start and resume, so the sections' views
        // exist when settle runs.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        return activity
    }

    /**
     * Section views are the children of content_container in section order, with 0 being the first
     * section; a child may wrap its WebView, so the lookup descends into it.
     */
    private fun MainActivity.sectionWebView(index: Int): WebView =
        findViewById<ViewGroup>(R.id.content_container).getChildAt(index).webView()

    /**
     * Depth-first: returns this view if it is a WebView, else the first child whose subtree holds
     * one. A leaf that is neither fails the cast, runCatching turns that into null and the search
     * moves on; firstNotNullOf throws if no child yields a WebView.
     */
    private fun View.webView(): WebView =
        if (this is WebView) this else (this as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { g.getChildAt(it).webView() }.getOrNull() } }

    /**
     * Fails with a ClassCastException if the latest dialog is not an androidx AlertDialog.
     */
    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idling after the click runs whatever the button's listener posted to the main looper, such
     * as completing the page's JsResult.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** What the page gets back from a JS dialog. */
    private class Answer : JsResult.ResultReceiver {
        /**
         * Stays null until the page's JsResult completes, so a dialog that never answers leaves it
         * null.
         */
        var answer: String? = null
        override fun onJsResultComplete(result: JsResult) {
            // A prompt reports its text, or "cancel" when its string result is null; alert and
            // confirm report their Boolean, so OK gives "true".
            answer = if (result is JsPromptResult) result.stringResult ?: "cancel" else result.result.toString()
        }
    }

    @Test
    fun pageAlertConfirmAndPromptShowDialogsWhoseAnswersGoBackToThePage() {
        val webView = launch().sectionWebView(0)
        val chrome = shadowOf(webView).webChromeClient!!

        val alert = Answer()
        // Returning true tells the engine that the app shows the dialog itself.
        assertTrue(chrome.onJsAlert(webView, webView.url, "Saved", JsResult(alert)))
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("true", alert.answer)

        val confirm = Answer()
        chrome.onJsConfirm(webView, webView.url, "Delete?", JsResult(confirm))
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("true", confirm.answer)

        val prompt = Answer()
        chrome.onJsPrompt(webView, webView.url, "Name?", "Ann", JsPromptResult(prompt))
        val dialog = latestDialog()
        // The typed "Bea" replaces the page's default "Ann", so the assertion proves that the
        // typed text is what the page receives.
        dialog.findViewById<EditText>(R.id.value)!!.setText("Bea")
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Bea", prompt.answer)
    }

    /** The web engine's part in reading the chooser's result (Robolectric has no engine). */
    @Implements(WebChromeClient.FileChooserParams::class)
    class EngineFileChooserParams {
        companion object {
            @JvmStatic
            @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [EngineFileChooserParams::class])
    fun pageFileInputOpensTheChooserAndTheChosenFileGoesBackToThePage() {
        // The @Config above attaches the parseResult shadow for this test only.
        val activity = launch()
        val webView = activity.sectionWebView(0)
        var chosen: List<Uri>? = null
        // A minimal chooser request: the test checks only that the started intent carries the
        // action of createIntent().
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }

        // The callback copies the returned array into chosen, which stays null if the app never
        // calls it back.
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, ValueCallback { chosen = it.toList() }, params)

        // Taking the recorded start-for-result, then returning its intent to receiveResult, lets
        // Robolectric match the activity's pending request code.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val file = Uri.parse("content://media/external/images/7")
        // Stands in for the chooser returning; the result travels through the app's handling and
        // the parseResult shadow back to the page's callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), chosen)
    }

    @Test
    fun pageGeolocationRequestAsksForLocationPermissionAndAnswersThePage() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        var allowed: Boolean? = null

        // The origin is on the sections' host; the callback records only the allow flag.
        shadowOf(webView).webChromeClient!!.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8080",
            GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })

        // The app must have called requestPermissions for exactly fine location; its request code
        // is passed back so that the activity can match the answer to the waiting page callback.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Calling onRequestPermissionsResult directly takes the place of the user granting in the
        // system dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, allowed)
    }

    @Test
    fun pageCameraRequestShowsAGrantOrDenyDialog() {
        val webView = launch().sectionWebView(0)
        var answer: String? = null
        // PermissionRequest is abstract; grant and deny only record which one the app called.
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://127.0.0.1:8080/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>) { answer = "granted ${resources.toList()}" }
            override fun deny() { answer = "denied" }
        }

        shadowOf(webView).webChromeClient!!.onPermissionRequest(request)
        // The negative button must lead to deny(), giving "denied" rather than "granted [...]".
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)

        assertEquals("denied", answer)
    }

    /** A page opens a new window (window.open / target=_blank) and it starts loading [url]. */
    private fun openNewWindow(webView: WebView, url: String) {
        // The transport is the message payload that onCreateWindow fills with the new window's
        // WebView, read back from transport.webView.
        val transport = webView.WebViewTransport()
        // The handler is bound to the main looper, so sending the message lands on the thread that
        // the later idling runs.
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        // The arguments say the window is not a dialog and was opened by a user gesture.
        shadowOf(webView).webChromeClient!!.onCreateWindow(webView, false, true, message)
        val window = transport.webView
        // The new window's client sees the URL only when its page starts, so that is where the app
        // decides where the URL goes; idling runs the steps that decision posts.
        shadowOf(window).webViewClient!!.onPageStarted(window, url, null)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun newWindowLeavingTheHostAsksFirstThenOpensOutsideTheApp() {
        val activity = launch()
        val link = "https://example.org/brochure"

        openNewWindow(activity.sectionWebView(0), link)
        // The positive button confirms leaving the app.
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)

        // Read from the application's shadow, which records activities started through the
        // application.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.dataString)
    }

    @Test
    fun newWindowOnTheSectionsHostLoadsInTheSameWebView() {
        val activity = launch()
        val webView = activity.sectionWebView(0)
        // This URL is on the sections' host but is no section's start page.
        val link = "http://127.0.0.1:8080/assurances/contrat/12"

        openNewWindow(webView, link)

        // The URL must end up loading in the section's own WebView rather than in the new window.
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun firstPageLoadedEnoughToShowHidesTheSectionsLoader() {
        // Unlike launch(), this does not settle, so that the test can act while the loader is
        // still up.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(R.id.content_container)
        // The config loads off the main thread: run until section 0 is handed its page.
        val deadline = System.currentTimeMillis() + 20_000
        // Each round runs 200 ms of simulated main-looper time, then sleeps 20 ms of real time so
        // that the background config load can move on. The loop ends once section 0 has loaded a
        // URL, or after 20 s of real time, after which the lookups below fail.
        while ((content.childCount == 0 || shadowOf(activity.sectionWebView(0)).lastLoadedUrl == null) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        val webView = activity.sectionWebView(0)

        // The engine: the page starts and reaches the section's 80 % (loading_percentage_before_show).
        shadowOf(webView).webViewClient!!.onPageStarted(webView, webView.url, null)
        // onPageStarted comes first so that the progress counts for this page; 80 is exactly the
        // section's threshold, so reaching it is enough.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 80)
        ShadowLooper.idleMainLooper()

        // web_progress_container is the loader inside the first section's view.
        assertEquals(View.GONE, content.getChildAt(0).findViewById<View>(R.id.web_progress_container).visibility)
    }

    @Test
    fun networkChangesWhileTheAppIsStoppedReachNoListenerUntilItStartsAgain() {
        // The controller is kept so that the test can later pause, stop, restart and resume the
        // same activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        settle(activity)
        val heard = mutableListOf<NetworkController.NetworkStatus>()
        // The listener is added after settling, so statuses from start-up are not recorded and the
        // list starts empty.
        NetworkController.get().addListener(object : NetworkController.NetworkStatusListener {
            override fun onStatusChanged(status: NetworkController.NetworkStatus) { heard += status }
        })
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The shadow ConnectivityManager provides a default active network, which is lost below.
        val network = connectivity.activeNetwork!!
        // The activity is stopped before the loss, so the change happens while the app is in the
        // background.
        controller.pause().stop()

        // Every registered callback hears the loss, and the shadow then drops all networks so that
        // any later check finds no connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(connectivity).clearAllNetworks()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<NetworkController.NetworkStatus>(), heard)

        controller.restart().resume()
        ShadowLooper.idleMainLooper()
        // After restart and resume, exactly one NO_CONNECTION arrives: the loss that happened
        // while stopped is reported once, not dropped and not repeated.
        assertEquals(listOf(NetworkController.NetworkStatus.NO_CONNECTION), heard)
    }
}
