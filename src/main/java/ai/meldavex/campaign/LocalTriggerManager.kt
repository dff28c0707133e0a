package ai.meldavex.campaign

import ai.meldavex.attribute.Attribute
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.event.Event
import ai.meldavex.inapp.InAppController
import ai.meldavex.push.PushManager
import ai.meldavex.util.Logger
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences

/**
 * The local triggers of campaigns (conditions, frequency, limit, delay). Only the members the
 * rest of the SDK calls are here, so that it starts; evaluating the triggers belongs to the
 * campaign and in-app part of the SDK, not brought in yet: until then no campaign is triggered
 * locally, and the broadcasts handed over are finished at once.
 */
class LocalTriggerManager(
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
    private val alarmManager: AlarmManager? = null
) {
    var logger: Logger? = null
    var campaignManager: CampaignManager? = null
    internal var eventManager: CampaignEventManager? = null
    var inAppController: InAppController? = null
    var pushController: PushManager? = null

    fun update(reschedule: Boolean = true) {
        logger?.d("LocalTriggerManager.update($reschedule)")
    }

    fun rescheduleAlarms(pendingResult: BroadcastReceiver.PendingResult) {
        pendingResult.finish()
    }

    fun onDelayExpired(messageId: String, pendingResult: BroadcastReceiver.PendingResult) {
        logger?.d("LocalTriggerManager.onDelayExpired($messageId)")
        pendingResult.finish()
    }

    fun onAttributeChanged(attribute: Attribute) {}

    fun onEventLogged(event: Event) {}

    fun onMessageDisplayed(messageId: String) {}

    fun onMessageNotDisplayed(messageId: String) {}

    fun shutdown() {
        logger = null
        campaignManager = null
        eventManager = null
        inAppController = null
        pushController = null
    }
}
