/*
 * Records campaign lifecycle events (triggered, cancelled, displayed, dismissed, action and error)
 * as CAMPAIGN-type Event objects, with the message id stored under the internal key id. The save
 * methods pass events to the inherited persistEvent, and the send methods pass them to the
 * inherited saveEventAsync. Batches leave through sendEventsAsync, which hands them to the request
 * manager. The class gives its EventManager base a handler on its own background thread and its
 * own buffer file name.
 */
package ai.meldavex.event

import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.network.RequestManager
import ai.meldavex.util.BlacklistManager
import ai.meldavex.util.Logger
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log

@Suppress("MemberVisibilityCanBePrivate")
open class CampaignEventManager(
    timeWindow: Long = 5000L,
    requestManager: RequestManager? = null,
    blacklistManager: BlacklistManager? = null,
    deviceInfoManager: DeviceInfoManager? = null,
    localTriggerManager: LocalTriggerManager? = null,
    logger: Logger? = null,
    context: Context? = null
) : EventManager(
    timeWindow = timeWindow,
    requestManager = requestManager,
    blacklistManager = blacklistManager,
    deviceInfoManager = deviceInfoManager,
    localTriggerManager = localTriggerManager,
    logger = logger,
    context = context
) {
    /**
     * This is final and assigned once in init, so subclasses keep this background handler.
     */
    final override val handler: Handler

    init {
        val thread = HandlerThread("GrowCampaignEventThread")
        // The thread must be started before its looper is read, because a HandlerThread creates
        // its looper only once it runs, and an unstarted thread returns null.
        thread.start()
        handler = Handler(thread.looper)
    }

    /**
     * This names the file the base class uses to buffer campaign events.
     */
    override val bufferFileName: String get() {
        return BUFFER_FILENAME
    }

    /**
     * This builds the same Cancelled event as sendCampaignCancelled, but passes it to persistEvent
     * instead of saveEventAsync.
     */
    open fun saveCampaignCancelled(messageId: String) {
        persistEvent(
            Event(EVENT_NAME_CANCELLED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    /**
     * This is the persistEvent counterpart of sendCampaignTriggered.
     */
    open fun saveCampaignTriggered(messageId: String) {
        persistEvent(
            Event(EVENT_NAME_TRIGGERED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    /**
     * Every action event carries id and actionId. The dismissed count is added only when it is
     * non-null, so events from sendCampaignActionOpen never include it.
     */
    open fun sendCampaignAction(messageId: String, actionId: String, dismissedCount: Int? = null) {
        saveEventAsync(
            Event(CAMPAIGN_ACTION, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
                .putInternal(ACTION_ID, actionId)
                .also {
                    if (dismissedCount != null) {
                        it.putInternal(DISMISSED_COUNT, dismissedCount)
                    }
                }
        )
    }

    open fun sendCampaignActionClose(messageId: String, dismissedCount: Int? = null) {
        sendCampaignAction(messageId, "close", dismissedCount)
    }

    fun sendCampaignActionOpen(messageId: String) {
        sendCampaignAction(messageId, "open")
    }

    open fun sendCampaignActionRating(messageId: String, rating: Int, dismissedCount: Int? = null) {
        // The rating is folded into the action id, so a rating of 4 gives the actionId rating4.
        sendCampaignAction(messageId, "rating$rating", dismissedCount)
    }

    open fun sendCampaignCancelled(messageId: String) {
        saveEventAsync(
            Event(EVENT_NAME_CANCELLED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    open fun sendCampaignDismissed(messageId: String) {
        saveEventAsync(
            Event(CAMPAIGN_DISMISSED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    open fun sendCampaignDisplayed(messageId: String) {
        saveEventAsync(
            Event(CAMPAIGN_DISPLAYED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    open fun sendCampaignError(messageId: String, errorDescription: String) {
        // The error is written to Logcat under the tag Grow, so it is visible locally as well as
        // queued as an event.
        Log.e("Grow", "Error while processing message $messageId : $errorDescription")
        saveEventAsync(
            Event(CAMPAIGN_ERROR, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
                .putInternal(DESCRIPTION, errorDescription)
        )
    }

    open fun sendCampaignTriggered(messageId: String) {
        saveEventAsync(
            Event(EVENT_NAME_TRIGGERED, EventType.CAMPAIGN)
                .putInternal(ID, messageId)
        )
    }

    override fun sendEventsAsync(events: List<Event>, callback: (List<Event>?, String?) -> Unit) {
        // With no request manager, nothing is sent and the callback is never invoked.
        requestManager?.sendCampaignEventsAsync(events, callback)
    }

    companion object {
        const val BUFFER_FILENAME = "campaign_events_buffer.grow"
        const val EVENT_NAME_CANCELLED = "Cancelled"
        const val EVENT_NAME_TRIGGERED = "Triggered"
        private const val ACTION_ID = "actionId"
        private const val CAMPAIGN_ACTION = "Action"
        private const val CAMPAIGN_DISMISSED = "Dismissed"
        private const val CAMPAIGN_DISPLAYED = "Displayed"
        private const val CAMPAIGN_ERROR = "Error"
        private const val DESCRIPTION = "description"
        /**
         * The dismissed count goes out under the key level, not under a name that matches the
         * constant.
         */
        private const val DISMISSED_COUNT = "level"
        private const val ID = "id"
    }
}
