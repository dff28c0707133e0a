/*
 * Runs the SDK end to end through campaigns, push messages, the notification prompt, delayed
 * alarms and the debug screen, checking what reaches the server and the device. Each test first
 * puts campaigns on the server with addCampaign, then calls startGrow or startAndFetchCampaigns.
 * The campaign list is fetched on foreground and written to inapp_cache.grow. Under Robolectric
 * the activities the SDK starts are only recorded as intents, so openInApp or buildActivity must
 * bring a screen up before its page can act. Events are checked by name with campaignEvents, in
 * the order the server received them unless the test sorts them.
 */
package ai.meldavex

import ai.meldavex.device.DebugActivity
import ai.meldavex.device.QaDeviceActivity
import ai.meldavex.device.RequestNotificationAuthorizationActivity
import ai.meldavex.grow.R
import ai.meldavex.inapp.InAppActivity
import ai.meldavex.inapp.PrivacyJavascriptInterface
import ai.meldavex.mobile.framework.baseapp.BuildFirebaseMessagingService
import ai.meldavex.push.PushManager
import android.Manifest
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test per job of the SDK's campaigns, in-app messages, notifications and screens. */
@RunWith(RobolectricTestRunner::class)
class GrowCampaignJobsTest : GrowCampaignSupport() {

    @Test
    fun anInAppCampaignIsShownOnForegroundAndItsPageActs() {
        addCampaign("welcome", 1)
        startAndFetchCampaigns()
        val screen = openInApp()

        // The message page is a local file, so its URL both ends in the campaign's folder and can
        // be read back to find the HTML that addCampaign put on the server.
        val page = shadowOf(webViewOf(screen)).lastLoadedUrl
        assertTrue(page, page.endsWith("/grow_inapps/welcome/index.html"))
        assertTrue(File(Uri.parse(page).path!!).readText().contains("<h1>welcome</h1>"))
        // Calls the page's Campaign interface directly, as its first button would, with level 0
        // and action id "more".
        campaignInterface(screen).sendAction(0, "more")
        (shadowOf(webViewOf(screen)).getJavascriptInterface("Privacy") as PrivacyJavascriptInterface).requestToCollectData()
        // The close is reported as a second Action event with actionId "close" and level 1, which
        // the last two assertions check.
        campaignInterface(screen).sendClose(1)
        // Sorted because Displayed and the two Actions may arrive in any order. Collect is a
        // privacy event that carries no campaign id, so it is looked for among all event names.
        waitFor("Displayed, the two actions and Collect") {
            campaignEvents("welcome").sorted() == listOf("Action", "Action", "Displayed") && eventNames().contains("Collect")
        }
        // Action parameters in the order the server received them: first "more", then the close.
        val actions = server.campaignEvents().filter { it.getString("name") == "Action" }.map { it.getJSONObject("parameters") }
        assertEquals(listOf("more", "close"), actions.map { it.getString("actionId") })
        assertEquals(1, actions.last().getInt("level"))
    }

    @Test
    fun aClosedMessageLeavesNoAssetsBehind() {
        addCampaign("welcome", 1)
        startAndFetchCampaigns()
        val screen = openInApp()
        // The folder holding the loaded index.html is where the message's assets live, and it must
        // exist while the screen is shown.
        val assets = File(Uri.parse(shadowOf(webViewOf(screen)).lastLoadedUrl).path!!).parentFile!!
        assertTrue(assets.exists())
        campaignInterface(screen).sendClose(0)
        // Removal may follow the close asynchronously, so the test waits for it instead of
        // asserting at once.
        waitFor("the message's assets deleted") { !assets.exists() }
    }

    @Test
    fun aTriggeredInAppCampaignIsShownWhenItsEventIsLogged() {
        addCampaign("promo", 1, trigger(condition("CustomEvent", "purchase")))
        startAndFetchCampaigns()
        // A few seconds with no purchase event show that the triggered campaign does not open on
        // foreground alone.
        runFor(2)
        assertFalse(wasStarted(InAppActivity::class.java))

        Grow.Events.Custom.send("purchase")
        openInApp()
        // Exact list equality also proves the message was shown only once.
        waitFor("Triggered then Displayed") { campaignEvents("promo") == listOf("Triggered", "Displayed") }
    }

    @Test
    fun aMessageWhoseScreenCannotOpenLeavesTheWayFreeForTheNext() {
        addCampaign("promo", 1, trigger(condition("CustomEvent", "purchase")))
        startAndFetchCampaigns()
        val packages = shadowOf(app.packageManager)
        // With InAppActivity removed and checkActivities(true), Robolectric throws when the
        // activity is started, so the SDK's attempt ends in an Error event for the campaign.
        val screen = packages.removeActivity(ComponentName(app, InAppActivity::class.java))
        shadowOf(app).checkActivities(true)
        Grow.Events.Custom.send("purchase")
        waitFor("the campaign error") { campaignEvents("promo").contains("Error") }

        // With the screen registered again, a second purchase must still open it. The failed
        // message did not keep the display slot busy.
        packages.addOrUpdateActivity(screen)
        Grow.Events.Custom.send("purchase")
        openInApp()
    }

    @Test
    fun pausedInAppMessagesWaitUntilDisplayingResumes() {
        addCampaign("later", 1)
        startGrow()
        // Paused before foreground, so the fetched campaign is held back even though nothing else
        // blocks it.
        Grow.Device.pauseInAppDisplaying()
        foreground()
        waitFor("the campaign list") { File(app.filesDir, "inapp_cache.grow").exists() }
        // Three seconds with the list already on disk and still no screen show that the pause
        // holds.
        runFor(3)
        assertFalse(wasStarted(InAppActivity::class.java))

        Grow.Device.resumeInAppDisplaying()
        // Resuming is enough to start the held message, with no new trigger.
        waitForStarted(InAppActivity::class.java)
    }

    @Test
    fun aPushMessageIsPostedOpenedAndDismissed() {
        startGrow()
        val service = Robolectric.setupService(BuildFirebaseMessagingService::class.java)
        // The service receives a message carrying only an id, a title and a body, built by
        // message().
        service.onMessageReceived(message("news", "Title of news"))
        val posted = waitForNotification("Title of news")
        assertEquals(PushManager.CHANNEL_ID, posted.channelId)

        // the user taps it: the app opens with its intent
        val tap = shadowOf(posted.contentIntent).savedIntent
        // Launching an activity with that intent is how the SDK learns of the open. It then sends
        // Displayed and an Action and removes the notification.
        Robolectric.buildActivity(android.app.Activity::class.java, tap).setup()
        waitFor("Displayed, the open action, the notification gone") {
            campaignEvents("news") == listOf("Displayed", "Action") && notifications().isEmpty()
        }
        // The open is reported as the last campaign event, with actionId "open".
        assertEquals("open", server.campaignEvents().last().getJSONObject("parameters").getString("actionId"))

        // another one is dismissed: it is deleted, not shown again on the next start
        service.onMessageReceived(message("other", "Title of other"))
        // Firing deleteIntent is the swipe-away. The wait then checks that the message id is gone
        // from push_messages.grow, so it is not posted again.
        waitForNotification("Title of other").deleteIntent.send()
        waitFor("the dismissed message deleted") { !File(app.filesDir, "push_messages.grow").readText().contains("other") }
    }

    @Test
    fun aNewPushTokenGoesIntoTheDeviceInfo() {
        startGrow()
        // The token reaches the server only inside a device info, so the wait looks for it there.
        Robolectric.setupService(BuildFirebaseMessagingService::class.java).onNewToken("new-token")
        waitFor("the device info with the token") { server.deviceInfos().any { it.optString("pushToken") == "new-token" } }
    }

    @Test
    fun aNotificationCampaignFiresThroughTheLocalTriggers() {
        addCampaign("reminder", 2, trigger(condition("ApplicationEvent", "Foregrounded")))
        startAndFetchCampaigns()
        // The first Foregrounded may have come before the list was cached. Going to the background
        // and back gives a fresh one that the Foregrounded trigger can match.
        background()
        foreground()
        waitForNotification("Title of reminder")
        waitFor("Triggered and Displayed") { campaignEvents("reminder") == listOf("Triggered", "Displayed") }
    }

    @Test
    fun persistedNotificationsAreShownAgainOnTheNextStart() {
        startGrow()
        // processFirebaseMessage hands the message to the SDK without going through the messaging
        // service.
        Grow.Device.processFirebaseMessage(message("kept", "Title of kept"))
        waitForNotification("Title of kept")
        // Shutdown plus cancelAll clears the visible notification, so the second wait passes only
        // if the SDK posts the stored message again on start.
        Grow.shutdown()
        notificationManager.cancelAll()

        startGrow()
        waitForNotification("Title of kept")
    }

    @Test
    fun theNotificationPromptAnswersTheCallbackAndTheDeviceInfoFollows() {
        startGrow()
        foreground()
        // Device infos are counted before the prompt, so the later wait can see one more sent
        // after the answer.
        waitFor("the first device info") { server.deviceInfos().isNotEmpty() }
        val infos = server.deviceInfos().size
        var answer: Boolean? = null
        // The callback stores the answer, which stays null until it comes.
        Grow.Device.requestNotificationAuthorization { answer = it }

        // The prompt is built from the intent the SDK started. Its runtime permission request is
        // then read from the activity shadow.
        val prompt = Robolectric.buildActivity(
            RequestNotificationAuthorizationActivity::class.java,
            waitForStarted(RequestNotificationAuthorizationActivity::class.java)
        ).setup().get()
        val request = shadowOf(prompt).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Robolectric shows no system dialog, so the permission is granted in the shadow and the
        // result is delivered to the activity by hand.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        waitFor("the answer and the device info") { answer != null && server.deviceInfos().size > infos }
        assertEquals(true, answer)
        // After delivering the answer, the prompt finishes itself.
        assertTrue(prompt.isFinishing)
    }

    @Test
    fun withNoActivityShownTheNotificationRequestIsAnsweredAtOnce() {
        startGrow()
        var answer: Boolean? = null
        // With no activity shown, the SDK answers without a prompt. The assertion right after the
        // call shows the callback has already run.
        Grow.Device.requestNotificationAuthorization { answer = it }
        assertEquals(true, answer)
        assertFalse(wasStarted(RequestNotificationAuthorizationActivity::class.java))
    }

    @Test
    fun theReceiverReschedulesAfterABootAndItsAlarmShowsTheDelayedMessage() {
        // The delay on the trigger makes the SDK schedule an alarm instead of opening the message
        // when "cart" is logged.
        addCampaign("delayed", 1, trigger(condition("CustomEvent", "cart")).put("delay", 3600))
        startAndFetchCampaigns()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        Grow.Events.Custom.send("cart")
        waitFor("the alarm") { alarms.scheduledAlarms.isNotEmpty() }
        assertFalse(wasStarted(InAppActivity::class.java))

        // a reboot drops the alarms; the boot broadcast sets them again
        (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarms.scheduledAlarms.single().operation!!)
        // The boot broadcast must make the SDK schedule the alarm again from its stored state.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitFor("the alarm again") { alarms.scheduledAlarms.isNotEmpty() }

        // Firing the alarm's PendingIntent by hand lets the delayed message open now.
        alarms.scheduledAlarms.single().operation!!.send()
        openInApp()
        waitFor("Triggered then Displayed") { campaignEvents("delayed") == listOf("Triggered", "Displayed") }
    }

    @Test
    fun theDebugScreenOpensFromItsLinkCopiesAndShares() {
        // Resolves a link through the manifest's intent filters to the class name of the activity
        // that would handle it, or null.
        fun screenOf(link: String) =
            app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0)?.activityInfo?.name
        assertEquals(QaDeviceActivity::class.java.name, screenOf("ai.meldavex.grow://qa?name=Tester&token=t"))
        assertEquals(DebugActivity::class.java.name, screenOf("ai.meldavex.grow://debug"))

        startGrow()
        // The copy and share buttons are used only once the configuration request has gone out.
        waitFor("the configuration") { server.count("/api/configuration") == 1 }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ai.meldavex.grow://debug"))
        val screen = Robolectric.buildActivity(DebugActivity::class.java, link).setup().get()
        screen.findViewById<View>(R.id.button_copy_device_id_to_clipboard).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts exactly the device id into the clipboard's first item.
        assertEquals(Grow.Device.deviceId, clipboard.primaryClip!!.getItemAt(0).text.toString())

        screen.findViewById<View>(R.id.button_share_device_info).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser. The intent it wraps carries a text that includes the
        // device id.
        @Suppress("DEPRECATION") val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Grow.Device.deviceId))
    }

    /**
     * A RemoteMessage built from a data bundle. campaignEvents matches its id, and
     * waitForNotification matches its title.
     */
    private fun message(id: String, title: String) =
        RemoteMessage(Bundle().apply { putString("id", id); putString("title", title); putString("body", "Body of $id") })

}
