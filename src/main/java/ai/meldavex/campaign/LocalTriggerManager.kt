package ai.meldavex.campaign

import ai.meldavex.Receiver
import ai.meldavex.attribute.Attribute
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.event.Event
import ai.meldavex.event.EventType
import ai.meldavex.inapp.InAppController
import ai.meldavex.push.PushManager
import ai.meldavex.util.Logger
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * The local triggers of campaigns. Each campaign with a trigger counts the events and attribute
 * changes that match its conditions; once every condition is reached (a "DeviceInfo" condition:
 * the app's version) and its limit (displays in all) and frequency (displays per period, in
 * seconds) allow it, the campaign fires, at once or after its delay (seconds, an alarm through
 * [Receiver]): a Triggered campaign event, then the in-app message or the notification. A reached
 * cancel condition drops the counts and a delayed display not yet made (a Cancelled event).
 *
 * The counts, display times and pending delays are kept in the SDK's preferences; all work runs on
 * one thread, in order.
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
    var pushManager: PushManager? = null

    /**
     * Every read-modify-save of the states is posted to this one thread, so they never interleave.
     */
    private val handler = Handler(HandlerThread("GrowLocalTriggerThread").apply { start() }.looper)

    /**
     * Fires the campaigns whose triggers hold now (the app-version ones, or those held back by
     * their frequency) and forgets those no longer running; [reschedule] sets the delay alarms
     * again.
     */
    fun update(reschedule: Boolean = true) {
        handler.post {
            // Without a campaign manager nothing happens and the stored states stay.
            val campaigns = campaignManager?.getLocalTriggerMessages() ?: return@post
            val states = loadStates()
            // Keys are copied first, since removing while iterating them would fail.
            for (id in states.keys().asSequence().toList()) {
                if (campaigns.none { it.id == id }) {
                    // A campaign no longer listed loses its pending delay's alarm with its state.
                    if (states.getJSONObject(id).has(FIRE_AT)) cancelAlarm(id)
                    states.remove(id)
                }
            }
            for (campaign in campaigns) {
                val state = stateOf(states, campaign.id)
                if (isTriggered(campaign, state)) fire(campaign, state)
                // Alarms of delays still pending are set again.
                if (reschedule && state.has(FIRE_AT)) scheduleAlarm(campaign.id, state.getLong(FIRE_AT))
            }
            saveStates(states)
        }
    }

    fun rescheduleAlarms(pendingResult: BroadcastReceiver.PendingResult) {
        handler.post {
            val states = loadStates()
            for (id in states.keys()) {
                val state = states.getJSONObject(id)
                if (state.has(FIRE_AT)) scheduleAlarm(id, state.getLong(FIRE_AT))
            }
            // Finished only after the work has run on the thread.
            pendingResult.finish()
        }
    }

    fun onDelayExpired(messageId: String, pendingResult: BroadcastReceiver.PendingResult) {
        handler.post {
            val states = loadStates()
            val state = states.optJSONObject(messageId)
            // Only a delay still pending displays. A cancelled delay or a repeated alarm finds no
            // FIRE_AT and does nothing; a campaign no longer listed drops its delay.
            if (state != null && state.has(FIRE_AT)) {
                state.remove(FIRE_AT)
                campaignManager?.getLocalTriggerMessages()?.firstOrNull { it.id == messageId }?.let { display(it, state) }
                saveStates(states)
            }
            pendingResult.finish()
        }
    }

    fun onAttributeChanged(attribute: Attribute) {
        // Read now, before posting, so a later change does not leak into the count.
        val value = attribute.rawValue
        handler.post { count(ConditionType.ATTRIBUTE_CHANGE, attribute.key, mapOf(attribute.key to value)) }
    }

    fun onEventLogged(event: Event) {
        val type = when (event.type) {
            EventType.CUSTOM -> ConditionType.CUSTOM_EVENT
            EventType.APPLICATION -> ConditionType.APPLICATION_EVENT
            EventType.CAMPAIGN -> ConditionType.CAMPAIGN_EVENT
            EventType.PRIVACY -> ConditionType.PRIVACY_EVENT
            EventType.LOCATION -> ConditionType.LOCATION_EVENT
        }
        val name = event.name
        // Copied before posting for the same reason.
        val parameters = HashMap<String, Any?>(event.parameters)
        handler.post { count(type, name, parameters) }
    }

    /**
     * An in-app message or notification of a campaign was shown: it counts for the limit and the
     * frequency (in place of its firing), and is no longer pending.
     */
    fun onMessageDisplayed(messageId: String) {
        // The time of the call, not the time the thread gets to it.
        val now = System.currentTimeMillis()
        handler.post {
            campaignManager?.unmarkAsPending(messageId)
            val states = loadStates()
            states.optJSONObject(messageId)?.let { state ->
                state.optJSONArray(FIRED)?.remove(0)
                state.put(DISPLAYS, (state.optJSONArray(DISPLAYS) ?: JSONArray()).put(now))
                saveStates(states)
            }
        }
    }

    /**
     * A triggered in-app message stays pending (shown when the app is active again and the screen
     * free) unless it failed for good: then its firing no longer counts.
     */
    fun onMessageNotDisplayed(messageId: String) {
        handler.post {
            // A message not failed for good stays pending, and fire() refuses to fire it again
            // meanwhile.
            if (campaignManager?.isMarkedAsError(messageId) == true) {
                campaignManager?.unmarkAsPending(messageId)
                val states = loadStates()
                states.optJSONObject(messageId)?.optJSONArray(FIRED)?.remove(0)
                saveStates(states)
            } else logger?.d("Triggered message $messageId not displayed yet, it stays pending")
        }
    }

    fun shutdown() {
        // Runs before any queued work, then drops the rest and stops the thread.
        handler.postAtFrontOfQueue {
            logger = null
            campaignManager = null
            eventManager = null
            inAppController = null
            pushManager = null
            handler.removeCallbacksAndMessages(null)
            handler.looper.quit()
        }
    }

    private fun count(type: ConditionType, name: String, parameters: Map<String, Any?>) {
        val campaigns = campaignManager?.getLocalTriggerMessages() ?: return
        val states = loadStates()
        for (campaign in campaigns) {
            val trigger = campaign.trigger ?: continue
            val state = stateOf(states, campaign.id)
            val cancelConditions = trigger.cancelConditions.orEmpty()
            val cancelCounts = increment(state, CANCEL_COUNTS, cancelConditions, type, name, parameters) ?: continue
            // DEVICE_INFO cancel conditions never cancel. A reached cancel condition skips the
            // trigger counting for this occurrence.
            if (cancelConditions.indices.any { cancelConditions[it].type != ConditionType.DEVICE_INFO && cancelConditions[it].isReached(cancelCounts[it]) }) {
                cancel(campaign, state)
                continue
            }
            // The trigger is checked only when the occurrence matched one of its conditions.
            if (increment(state, COUNTS, trigger.conditions, type, name, parameters) == null) continue
            if (isTriggered(campaign, state)) fire(campaign, state)
        }
        saveStates(states)
    }

    /**
     * Adds one to the counts of the [conditions] the occurrence matches; the counts, or null when
     * none matched.
     */
    private fun increment(
        state: JSONObject, key: String, conditions: List<Condition>,
        type: ConditionType, name: String, parameters: Map<String, Any?>
    ): IntArray? {
        val counts = counts(state, key, conditions.size)
        var matched = false
        conditions.forEachIndexed { i, condition ->
            if (condition.type != ConditionType.DEVICE_INFO && matches(condition, type, name, parameters)) {
                counts[i]++
                matched = true
            }
        }
        // Stored even without a match, which keeps the array sized to the current conditions.
        state.put(key, JSONArray(counts.toList()))
        return if (matched || key == CANCEL_COUNTS) counts else null
    }

    private fun matches(condition: Condition, type: ConditionType, name: String, parameters: Map<String, Any?>): Boolean =
        try {
            // An event without parameters matches by name and type; otherwise one matching
            // parameter is enough. A throwing condition counts as no match.
            if (parameters.isEmpty()) condition.shouldIncrementCount(name, type)
            else parameters.any { (key, value) -> condition.shouldIncrementCount(name, type, key, value) }
        } catch (e: Exception) {
            logger?.e("Unable to evaluate condition ${condition.name}", e)
            false
        }

    private fun isTriggered(campaign: Campaign, state: JSONObject): Boolean {
        val conditions = campaign.trigger?.conditions ?: return false
        val counts = counts(state, COUNTS, conditions.size)
        // A trigger without conditions never fires. App version conditions are checked each time,
        // not counted.
        return conditions.isNotEmpty() && conditions.indices.all { i ->
            val condition = conditions[i]
            if (condition.type == ConditionType.DEVICE_INFO) condition.isAppVersionMatches(context)
            else condition.isReached(counts[i])
        }
    }

    /**
     * Within limit and frequency, and not already waiting (delayed or pending in-app): counts start
     * again and the message is shown, now or after the delay.
     */
    private fun fire(campaign: Campaign, state: JSONObject) {
        val trigger = campaign.trigger ?: return
        // One delivery at a time: a delayed or pending message blocks firing.
        if (state.has(FIRE_AT) || campaignManager?.isMarkedAsPending(campaign.id) == true) return
        // A firing whose display is still on its way counts as a display.
        val displays = times(state, DISPLAYS) + times(state, FIRED)
        val limit = trigger.limit
        if (limit != null && displays.size >= limit) {
            logger?.d("Campaign ${campaign.id} reached its limit of $limit displays")
            return
        }
        trigger.frequency?.let { frequency ->
            val since = System.currentTimeMillis() - frequency.period * 1000L
            if (displays.count { it > since } >= frequency.limit) {
                logger?.d("Campaign ${campaign.id} reached its frequency of ${frequency.limit} per ${frequency.period} s")
                return
            }
        }
        // Counts reset only when firing goes ahead; a refused firing keeps them, so update can
        // fire later.
        state.remove(COUNTS)
        state.remove(CANCEL_COUNTS)
        val delay = trigger.delay ?: 0
        if (delay > 0) {
            // Example: a delay of 60 fires at now + 60 000 ms.
            val at = System.currentTimeMillis() + delay * 1000L
            state.put(FIRE_AT, at)
            scheduleAlarm(campaign.id, at)
        } else {
            display(campaign, state)
        }
    }

    private fun display(campaign: Campaign, state: JSONObject) {
        logger?.d("Campaign ${campaign.id} triggered")
        // Recorded before the display, so it counts against the limit until onMessageDisplayed
        // moves it.
        state.put(FIRED, (state.optJSONArray(FIRED) ?: JSONArray()).put(System.currentTimeMillis()))
        eventManager?.sendCampaignTriggered(campaign.id)
        when (campaign.type) {
            CampaignType.INAPP -> {
                // Marked before display, so a repeated trigger cannot fire it twice.
                campaignManager?.markAsPending(campaign.id)
                inAppController?.forceDisplayMessage(campaign.id)
            }
            CampaignType.NOTIFICATION -> pushManager?.displayCampaignNotification(campaign)
        }
    }

    private fun cancel(campaign: Campaign, state: JSONObject) {
        state.remove(COUNTS)
        state.remove(CANCEL_COUNTS)
        // Counts always reset; a Cancelled event is sent only when a delay was pending.
        if (state.has(FIRE_AT)) {
            state.remove(FIRE_AT)
            cancelAlarm(campaign.id)
            logger?.d("Campaign ${campaign.id} cancelled")
            eventManager?.sendCampaignCancelled(campaign.id)
        }
    }

    private fun scheduleAlarm(messageId: String, at: Long) {
        // Without an AlarmManager no alarm is set and the delay stays stored.
        val alarms = alarmManager ?: return
        val intent = Receiver.createDisplayMessagePendingIntent(context, messageId)
        // From API 31 without the exact alarm permission an inexact alarm is used, since exact
        // scheduling would throw; it may fire late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarms.canScheduleExactAlarms()) {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, intent)
        } else {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, intent)
        }
    }

    private fun cancelAlarm(messageId: String) {
        alarmManager?.cancel(Receiver.createDisplayMessagePendingIntent(context, messageId))
    }

    private fun counts(state: JSONObject, key: String, size: Int): IntArray {
        val stored = state.optJSONArray(key)
        // Sized to the current conditions: extra stored counts are dropped and missing ones start
        // at 0.
        return IntArray(size) { if (stored != null && it < stored.length()) stored.optInt(it) else 0 }
    }

    private fun times(state: JSONObject, key: String): List<Long> =
        state.optJSONArray(key)?.let { times -> List(times.length()) { times.getLong(it) } }.orEmpty()

    private fun stateOf(states: JSONObject, id: String): JSONObject =
        states.optJSONObject(id) ?: JSONObject().also { states.put(id, it) }

    private fun loadStates(): JSONObject =
        try {
            JSONObject(sharedPreferences.getString(KEY_STATES, null) ?: "{}")
        } catch (e: Exception) {
            // Unreadable stored states start over empty, losing all counts.
            JSONObject()
        }

    private fun saveStates(states: JSONObject) {
        // apply updates the in-memory value at once, so the thread's next load sees it.
        sharedPreferences.edit().putString(KEY_STATES, states.toString()).apply()
    }

    companion object {
        /**
         * Stored as {"<campaign id>": {"counts": [...], "cancelCounts": [...], "displays":
         * [ms...], "fired": [ms...], "fireAt": ms}}.
         */
        private const val KEY_STATES = "localTriggers"
        private const val COUNTS = "counts"
        private const val CANCEL_COUNTS = "cancelCounts"
        private const val DISPLAYS = "displays"
        private const val FIRE_AT = "fireAt"
        private const val FIRED = "fired"
    }
}
