package ai.meldavex.push

import ai.meldavex.Configuration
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
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage

/**
 * The SDK's notifications. Here: the notification channel and the members the rest of the SDK
 * calls, so that it starts; showing campaign notifications from Firebase messages belongs to the
 * campaign and push part of the SDK, not brought in yet (until then a message is only logged).
 */
class PushManager(
    private val configuration: Configuration,
    private val context: Context
) : ActivityLifecycleMonitor.ActivityListener {
    var logger: Logger? = null
    var inAppController: InAppController? = null
    internal var eventManager: CampaignEventManager? = null
    var deviceInfoManager: DeviceInfoManager? = null
    var localTriggerManager: LocalTriggerManager? = null
    var campaignManager: CampaignManager? = null
    var applicationActive: Boolean = false

    fun createNotificationChannel(context: Context, name: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    fun onNewIntent(intent: Intent?) {}

    fun processFirebaseMessage(message: RemoteMessage) {
        logger?.d("Firebase message received")
    }

    fun redisplayPersistedMessagesAsync() {}

    fun deleteNotificationAsync(messageId: String, tag: String?) {}

    fun shutdown() {
        logger = null
        inAppController = null
        eventManager = null
        deviceInfoManager = null
        localTriggerManager = null
        campaignManager = null
    }

    companion object {
        /**
         * The same id as ApiCompat.findNotificationChannel.
         */
        const val CHANNEL_ID = "ai.meldavex.grow.channelId"
    }
}
