/*
 * Puts campaign fixtures on the server and collects what the SDK produces on the device, for the
 * campaign tests to assert on. Campaigns are written as JSON into server.campaigns, and in-app
 * ones also get an HTML page. Started activity intents are drained from the Robolectric
 * application shadow into a private list, so several checks can look at them. Notifications are
 * read from the NotificationManager shadow. Helpers that wait return the first match and leave
 * opening a screen to the caller.
 */
package ai.meldavex

import ai.meldavex.inapp.GrowJavascriptInterface
import ai.meldavex.inapp.InAppActivity
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Campaigns on the server stand-in, and what they end in on the device: the activities the SDK
 * starts, the notifications it posts, the campaign events the server receives.
 */
abstract class GrowCampaignSupport : GrowTestSupport() {
    /**
     * nextStartedActivity hands out each intent only once, so drained intents are kept here.
     * wasStarted and waitForStarted then see the same history, and waitForStarted removes the
     * intent it returns.
     */
    private val started = mutableListOf<Intent>()

    protected val notificationManager: NotificationManager
        get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Adds a campaign running since an hour ago; type 1 in-app (with a page), 2 notification. */
    protected fun addCampaign(id: String, type: Int, trigger: JSONObject? = null) {
        // Millisecond and numeric zone pattern. A start 3,600,000 ms (one hour) back and an end
        // 86,400,000 ms (one day) ahead keep the campaign running throughout a test.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        val now = System.currentTimeMillis()
        val campaign = JSONObject()
            .put("start", format.format(Date(now - 3600_000)))
            .put("end", format.format(Date(now + 86400_000)))
            .put("id", id)
            .put("type", type)
            .put("contents", JSONObject().put("title", "Title of $id").put("body", "Body of $id"))
        if (trigger != null) campaign.put("trigger", trigger)
        // Added while holding the list's own lock, so it is not changed while another holder of
        // that lock reads it.
        synchronized(server.campaigns) { server.campaigns.put(campaign) }
        // Only type 1 gets a page. Its buttons call the Campaign and Privacy interfaces the in-app
        // screen registers, which the tests call directly instead of clicking.
        if (type == 1) server.campaignPages[id] = """
            <html><body><h1>$id</h1>
            <button onclick="Campaign.sendAction(0, 'more')">More</button>
            <button onclick="Privacy.requestToCollectData()">My data</button>
            <button onclick="Campaign.sendClose(0)">Close</button>
            </body></html>
        """.trimIndent()
    }

    /**
     * A trigger is a conditions array, for example one condition with type CustomEvent and name
     * purchase.
     */
    protected fun trigger(vararg conditions: JSONObject) = JSONObject().put("conditions", JSONArray(conditions.toList()))

    protected fun condition(type: String, name: String) = JSONObject().put("type", type).put("name", name)

    protected fun startAndFetchCampaigns() {
        startGrow()
        foreground()
        // The cached list on disk is the sign that the campaigns were fetched.
        waitFor("the campaign list") { File(app.filesDir, "inapp_cache.grow").exists() }
    }

    /** Names of the campaign events the server received for [id]. */
    protected fun campaignEvents(id: String): List<String> = server.campaignEvents()
        .filter { it.optJSONObject("parameters")?.optString("id") == id }.map { it.getString("name") }

    /** Waits for the SDK to start an activity of [type] and returns its intent. */
    protected fun waitForStarted(type: Class<out Activity>): Intent {
        waitFor("${type.simpleName} started") {
            // Drains every newly started intent before checking, so a start that happened before
            // this call is still found.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started.add(it) }
            started.any { it.component?.className == type.name }
        }
        // The match is removed, so a later wait for the same type needs a new start.
        return started.first { it.component?.className == type.name }.also { started.remove(it) }
    }

    /**
     * Unlike waitForStarted, this keeps the match, so it can be asked repeatedly.
     */
    protected fun wasStarted(type: Class<out Activity>): Boolean {
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { started.add(it) }
        return started.any { it.component?.className == type.name }
    }

    /** Opens the in-app message the SDK asked for, as the system would. */
    protected fun openInApp(): InAppActivity =
        Robolectric.buildActivity(InAppActivity::class.java, waitForStarted(InAppActivity::class.java)).setup().get()

    /**
     * Depth-first search from the decor view, taking the first WebView in child order.
     */
    protected fun webViewOf(activity: Activity): WebView = findWebView(activity.window.decorView)!!

    protected fun campaignInterface(activity: Activity) =
        shadowOf(webViewOf(activity)).getJavascriptInterface("Campaign") as GrowJavascriptInterface

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    protected fun notifications(): List<Notification> = shadowOf(notificationManager).allNotifications

    /**
     * Matches on the title extra only. If several notifications share a title, the first in the
     * shadow's list is returned.
     */
    protected fun waitForNotification(title: String): Notification {
        waitFor("the notification \"$title\"") { notifications().any { it.extras.getString(Notification.EXTRA_TITLE) == title } }
        return notifications().first { it.extras.getString(Notification.EXTRA_TITLE) == title }
    }
}
