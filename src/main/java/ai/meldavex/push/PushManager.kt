package ai.meldavex.push

import ai.meldavex.Configuration
import ai.meldavex.Receiver
import ai.meldavex.campaign.Campaign
import ai.meldavex.campaign.CampaignManager
import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.inapp.InAppController
import ai.meldavex.util.ActivityLifecycleMonitor
import ai.meldavex.util.Logger
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.json.JSONArray

/**
 * The SDK's notifications, on its own channel: Firebase messages carrying a campaign id and the
 * notification campaigns the local triggers fire. A notification is kept on disk until it is
 * opened (reported as the campaign's "open" action) or dismissed, and shown again on the next
 * start.
 */
class PushManager(
    configuration: Configuration,
    private val context: Context
) : ActivityLifecycleMonitor.ActivityListener {
    var logger: Logger? = null
    var inAppController: InAppController? = null
    internal var eventManager: CampaignEventManager? = null
    var deviceInfoManager: DeviceInfoManager? = null
    var localTriggerManager: LocalTriggerManager? = null
    var campaignManager: CampaignManager? = null
    var applicationActive: Boolean = false

    private val handler = Handler(HandlerThread("GrowPushThread").apply { start() }.looper)

    fun createNotificationChannel(context: Context, name: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    /**
     * An activity started from one of the SDK's notifications reports it as opened.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (bundle == null) onNewIntent(activity.intent)
    }

    fun onNewIntent(intent: Intent?) {
        val messageId = intent?.getStringExtra(EXTRA_MESSAGE_ID) ?: return
        val tag = intent.getStringExtra(EXTRA_TAG)
        // reported once, even if the activity sees its intent again
        intent.removeExtra(EXTRA_MESSAGE_ID)
        logger?.d("Notification $messageId opened")
        eventManager?.sendCampaignActionOpen(messageId)
        deleteNotificationAsync(messageId, tag)
    }

    /**
     * A message with an "id" in its data is the SDK's: its "title" and "body" are shown, under its
     * "tag" if any. Other messages are left to the app.
     */
    fun processFirebaseMessage(message: RemoteMessage) {
        val data = message.data
        val id = data[PushMessage.ID] ?: run {
            logger?.d("Firebase message without campaign id ignored")
            return
        }
        show(PushMessage(id, data[PushMessage.TITLE], data[PushMessage.BODY], data[PushMessage.TAG]))
    }

    /**
     * A notification campaign fired by the local triggers.
     */
    fun displayCampaignNotification(campaign: Campaign) {
        show(PushMessage(campaign.id, campaign.contents.title, campaign.contents.body))
    }

    fun redisplayPersistedMessagesAsync() {
        handler.post { loadMessages().forEach { post(it) } }
    }

    fun deleteNotificationAsync(messageId: String, tag: String?) {
        handler.post {
            NotificationManagerCompat.from(context).cancel(tag, messageId.hashCode())
            saveMessages(loadMessages().filter { it.id != messageId })
        }
    }

    fun shutdown() {
        handler.postAtFrontOfQueue {
            logger = null
            inAppController = null
            eventManager = null
            deviceInfoManager = null
            localTriggerManager = null
            campaignManager = null
            handler.removeCallbacksAndMessages(null)
            handler.looper.quit()
        }
    }

    private fun show(message: PushMessage) {
        handler.post {
            saveMessages(loadMessages().filter { it.id != message.id } + message)
            if (post(message)) {
                eventManager?.sendCampaignDisplayed(message.id)
                localTriggerManager?.onMessageDisplayed(message.id)
            }
        }
    }

    private fun post(message: PushMessage): Boolean {
        val notifications = NotificationManagerCompat.from(context)
        if (!notifications.areNotificationsEnabled()) {
            logger?.d("Notification ${message.id} not shown: notifications are not allowed")
            return false
        }
        val launch = (context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_MESSAGE_ID, message.id)
            .putExtra(EXTRA_TAG, message.tag)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, message.id.hashCode(), launch, flags))
            .setDeleteIntent(Receiver.createPushMessageDismissedPendingIntent(context, message.id, message.tag))
            .build()
        try {
            notifications.notify(message.tag, message.id.hashCode(), notification)
        } catch (e: SecurityException) {
            logger?.e("Notification ${message.id} not shown", e)
            return false
        }
        logger?.d("Notification ${message.id} shown")
        return true
    }

    private fun loadMessages(): List<PushMessage> {
        val file = File(context.filesDir, FILE_NAME)
        if (!file.exists()) return emptyList()
        return try {
            val array = JSONArray(file.readText())
            (0 until array.length()).map { PushMessage().apply { fromJSON(array.getJSONObject(it)) } }
        } catch (e: Exception) {
            logger?.e("Unable to read the persisted notifications", e)
            emptyList()
        }
    }

    private fun saveMessages(messages: List<PushMessage>) {
        File(context.filesDir, FILE_NAME).writeText(JSONArray(messages.map { it.toJSON() }).toString())
    }

    companion object {
        /**
         * The same id as ApiCompat.findNotificationChannel.
         */
        const val CHANNEL_ID = "ai.meldavex.grow.channelId"
        const val EXTRA_MESSAGE_ID = "ai.meldavex.grow.messageId"
        const val EXTRA_TAG = "ai.meldavex.grow.tag"
        private const val FILE_NAME = "push_messages.grow"
    }
}
