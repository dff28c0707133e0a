/*
 * Buffers analytics events in a JSON file in the app's private storage and periodically uploads
 * them from a dedicated background thread. Public entry points check each event, tell the local
 * trigger manager, stamp the user id, then append it to the buffer. Most of them do this on the
 * handler thread, but persistEvent writes on the caller's thread. Appending arms a one-shot
 * delayed send. The send prunes expired or blacklisted events, uploads the rest, deletes what the
 * server accepted and re-arms itself until the buffer is empty or a send fails. Buffer writes
 * rewrite the whole file and are serialized on the companion object's lock.
 */
package ai.meldavex.event

import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.network.RequestManager
import ai.meldavex.util.BlacklistManager
import ai.meldavex.util.LocalStorage
import ai.meldavex.util.Logger

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.HandlerThread

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Date

import org.json.JSONArray
import org.json.JSONException

/**
 * timeWindow is the delay in milliseconds between arming a send and running it. It is also the
 * pause between successive batches while a send loop continues.
 */
open class EventManager constructor(
    private var timeWindow: Long = 1000,
    var requestManager: RequestManager? = null,
    var blacklistManager: BlacklistManager? = null,
    var deviceInfoManager: DeviceInfoManager? = null,
    var localTriggerManager: LocalTriggerManager? = null,
    var logger: Logger? = null,
    private val context: Context? = null
) {

    companion object {
        const val BUFFER_FILENAME = "events_buffer.grow"

        const val EVENT_NAME_BACKGROUNDED = "Backgrounded"
        const val EVENT_NAME_CRASHED = "Crashed"
        const val EVENT_NAME_FOREGROUNDED = "Foregrounded"
        const val EVENT_NAME_INSTALLED = "Installed"
        const val EVENT_NAME_LAUNCHED = "Launched"
        const val EVENT_NAME_UPDATED = "Updated"

        /**
         * 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, or two days. Events whose date is older than
         * now minus this are dropped before sending.
         */
        const val EXPIRATION_DELAY = (1000 * 60 * 60 * 24 * 2).toLong()

        const val MAX_NAME_SIZE = 64
        const val MAX_PARAMETER_KEY_SIZE = 64
        const val MAX_PARAMETER_VALUE_SIZE = 1024

        const val FAILED_TO_DELETE_EVENTS_FROM_BUFFER =
            "Failed to delete events from buffer file"
        const val FAILED_TO_READ_EVENTS_FROM_BUFFER =
            "Failed to read events from buffer file"
        const val FAILED_TO_WRITE_EVENTS_TO_BUFFER =
            "Failed to write events to buffer file"

        /**
         * The lock is the companion object, so it is shared by every EventManager instance.
         * Removal uses List.remove, which matches by Event equality and drops one matching
         * occurrence per entry in events. The survivors are then written over the whole file.
         */
        @Synchronized
        private fun deleteEventsFromBuffer(manager: EventManager, events: List<Event>): Boolean {
            val allEvents = loadEventsFromBuffer(manager)
            for (event in events) {
                allEvents.remove(event)
            }
            try {
                val jsonString = LocalStorage.encodeToJSONArray(allEvents).toString()
                val outputStream =
                    manager.context?.openFileOutput(manager.bufferFileName, Context.MODE_PRIVATE)
                // A null stream only happens when context is null. The buffer file is then left as
                // it was.
                if (outputStream == null) {
                    manager.logger?.e(FAILED_TO_DELETE_EVENTS_FROM_BUFFER)
                    return false
                }
                BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { it.write(jsonString) }
                return true
            } catch (e: IOException) {
                manager.logger?.e(FAILED_TO_DELETE_EVENTS_FROM_BUFFER, e)
            } catch (e: JSONException) {
                manager.logger?.e(FAILED_TO_DELETE_EVENTS_FROM_BUFFER, e)
            }
            return false
        }

        /**
         * Prunes allEvents in place and removes the same events from the file. If every event is
         * blacklisted, the whole loaded list is deleted and emptied, and the expiry check is
         * skipped.
         */
        private fun deleteUnwantedEvents(manager: EventManager, allEvents: MutableList<Event>) {
            var blacklistedEvents: List<String>? = null
            manager.blacklistManager?.let {
                if (it.areAllEventsBlacklisted()) {
                    deleteEventsFromBuffer(manager, allEvents)
                    allEvents.clear()
                    return
                }
                blacklistedEvents = it.blacklistedEvents
            }
            val deletedEvents: MutableList<Event> = mutableListOf()
            val expirationDate = Date(System.currentTimeMillis() - EXPIRATION_DELAY)
            // An event can match both conditions, but the when stops at the first one, so it is
            // collected once.
            allEvents.removeAll { event: Event ->
                when {
                    event.date.before(expirationDate) -> {
                        deletedEvents.add(event)
                        true
                    }
                    blacklistedEvents != null && blacklistedEvents!!.contains(event.name) -> {
                        deletedEvents.add(event)
                        true
                    }
                    else -> false
                }
            }

            deleteEventsFromBuffer(manager, deletedEvents)
        }

        /**
         * Returns an empty list when context is null, when the file does not exist yet, or when
         * its content is not a valid JSON array. Callers can't tell these cases apart from a truly
         * empty buffer.
         */
        private fun loadEventsFromBuffer(manager: EventManager): MutableList<Event> {
            try {
                val inputStream = manager.context?.openFileInput(manager.bufferFileName)
                if (inputStream == null) {
                    manager.logger?.e(FAILED_TO_READ_EVENTS_FROM_BUFFER)
                    return mutableListOf()
                }
                val jsonString =
                    BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() }
                val jsonArray = JSONArray(jsonString)
                return LocalStorage.decodeFromJSONArray(jsonArray, Event::class.java)
            } catch (e: FileNotFoundException) {
                // No buffer file has been written yet
            } catch (e: JSONException) {
                manager.logger?.e(FAILED_TO_READ_EVENTS_FROM_BUFFER, e)
            }
            return mutableListOf()
        }

        /**
         * Runs on the handler thread, so scheduleSendEvents reads and sets isSendEventsScheduled
         * only from that thread.
         */
        private fun persistAndScheduleEvent(manager: EventManager, event: Event) {
            manager.logger?.i("Saving event: ${event.toJSON()}")
            persistEventIntoBuffer(manager, event)
            manager.scheduleSendEvents()
        }

        /**
         * Read-modify-write of the whole file; synchronized with deleteEventsFromBuffer, since
         * persistEvent writes from the caller's thread.
         */
        @Synchronized
        private fun persistEventIntoBuffer(manager: EventManager, event: Event): Boolean {
            val allEvents = loadEventsFromBuffer(manager)
            allEvents.add(event)
            try {
                val jsonString = LocalStorage.encodeToJSONArray(allEvents).toString()
                val outputStream =
                    manager.context?.openFileOutput(manager.bufferFileName, Context.MODE_PRIVATE)
                if (outputStream == null) {
                    manager.logger?.e(FAILED_TO_WRITE_EVENTS_TO_BUFFER)
                    return false
                }
                BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8)).use { it.write(jsonString) }
                return true
            } catch (e: IOException) {
                manager.logger?.e(FAILED_TO_WRITE_EVENTS_TO_BUFFER, e)
            } catch (e: JSONException) {
                manager.logger?.e(FAILED_TO_WRITE_EVENTS_TO_BUFFER, e)
            }
            return false
        }

        /**
         * Returns false when the handler refuses the message, for example after its looper has
         * quit. In that case the scheduled flag is not set.
         */
        private fun postSendEventsDelayed(manager: EventManager): Boolean {
            val didPost = manager.handler.postDelayed({ sendEventsDelayed(manager) }, manager.timeWindow)
            if (didPost) {
                manager.logger?.d("Scheduled events to be sent in ${manager.timeWindow / 1000.0} seconds")
            } else {
                manager.logger?.e("Failed to schedule events sending")
            }
            return didPost
        }

        /**
         * Runs at the front of the handler queue. It clears every collaborator and drops all
         * pending posts, including events queued by saveEventAsync but not yet written and any
         * armed send. After that, quitting the looper stops the thread.
         */
        private fun quitHandler(manager: EventManager) {
            manager.requestManager = null
            manager.localTriggerManager = null
            manager.logger = null
            manager.blacklistManager = null
            manager.deviceInfoManager = null
            manager.handler.removeCallbacksAndMessages(null)
            manager.handler.looper.quit()
        }

        private fun scheduleSendEventsOnHandler(manager: EventManager) {
            manager.scheduleSendEvents()
        }

        /**
         * Runs on the handler thread after timeWindow. The flag is cleared only when nothing
         * remains or the upload reports an error. On success the flag stays true and another send
         * is armed, so batches repeat until the buffer drains.
         */
        private fun sendEvents(manager: EventManager) {
            val allEvents = loadEventsFromBuffer(manager)
            deleteUnwantedEvents(manager, allEvents)

            if (allEvents.isEmpty()) {
                manager.logger?.d("No event to send")
                manager.isSendEventsScheduled = false
                return
            }

            manager.sendEventsAsync(allEvents) { sentEvents: List<Event>?, error: String? ->
                manager.handler.post {
                    when {
                        error != null -> {
                            manager.isSendEventsScheduled = false
                            manager.logger?.e("Unable to send events to server: $error")
                        }
                        !sentEvents.isNullOrEmpty() -> {
                            deleteEventsFromBuffer(manager, sentEvents)
                            postSendEventsDelayed(manager)
                        }
                        else -> {
                            postSendEventsDelayed(manager)
                        }
                    }
                }
            }
        }

        private fun sendEventsDelayed(manager: EventManager) {
            sendEvents(manager)
        }

        /**
         * Applies to every event type: the name must be non-empty and at most 64 characters. Only
         * CUSTOM events are also checked against the regex and the parameter limits. Returns true
         * at the first violation.
         */
        private fun shouldNotSaveEvent(manager: EventManager, event: Event): Boolean {
            if (event.name.isEmpty()) {
                manager.logger?.e("Event is ignored because name is empty")
                return true
            }
            if (event.name.length > MAX_NAME_SIZE) {
                manager.logger?.e("Event \"${event.name}\" is ignored because name exceeds the max size allowed")
                return true
            }
            if (event.type == EventType.CUSTOM) {
                if (!manager.regex.matches(event.name)) {
                    manager.logger?.e("Event \"${event.name}\" is ignored because name contains characters other than letters, numbers or underscores")
                    return true
                }
                for ((key, value) in event.parameters) {
                    if (key.isEmpty()) {
                        manager.logger?.e("Event \"${event.name}\" is ignored because one of its parameter keys is empty")
                        return true
                    }
                    if (key.length > MAX_PARAMETER_KEY_SIZE) {
                        manager.logger?.e("Event \"${event.name}\" is ignored because one of its parameter keys exceeds the max size allowed")
                        return true
                    }
                    if (!manager.regex.matches(key)) {
                        manager.logger?.e("Event \"${event.name}\" is ignored because one of its parameter keys contains characters other than letters, numbers or underscores")
                        return true
                    }
                    // Only String values are length-checked. Values of other types pass regardless
                    // of size.
                    if (value is String && value.length > MAX_PARAMETER_VALUE_SIZE) {
                        manager.logger?.e("Event \"${event.name}\" is ignored because one of its parameter values exceeds the max size allowed")
                        return true
                    }
                }
            }
            return false
        }

        /**
         * A null deviceInfoManager or blacklistManager lets the event through. PRIVACY events skip
         * the analytics-disabled check but are still subject to the blacklist.
         */
        private fun shouldSaveInternalEvent(manager: EventManager, event: Event): Boolean {
            if (manager.deviceInfoManager?.analyticsEnabled == false && event.type != EventType.PRIVACY) {
                manager.logger?.i("Event \"${event.name}\" will not be sent because analytics are disabled")
                return false
            }
            if (manager.blacklistManager?.areAllEventsBlacklisted() == true) {
                manager.logger?.i("Event \"${event.name}\" will not be sent because all events are blacklisted")
                return false
            }
            if (manager.blacklistManager?.isEventBlacklisted(event.name) == true) {
                manager.logger?.i("Event \"${event.name}\" will not be sent because it is blacklisted")
                return false
            }
            return true
        }
    }

    /**
     * Read and written only on the handler thread. It keeps a second delayed send from being armed
     * while one is pending or a batch loop is running.
     */
    private var isSendEventsScheduled = false

    /**
     * matches() needs the whole string to fit. Only lowercase a–z, digits and underscore pass, so
     * "page_view" is accepted and "PageView" is rejected.
     */
    private val regex: Regex = Regex("[a-z0-9_]*")

    /**
     * Each instance starts its own HandlerThread when constructed. The thread runs until shutdown
     * quits its looper.
     */
    open val handler: Handler = run {
        val handlerThread = HandlerThread("GrowEventThread")
        handlerThread.start()
        Handler(handlerThread.looper)
    }

    open val bufferFileName: String
        get() = BUFFER_FILENAME

    /**
     * Writes to the buffer synchronously on the caller's thread and does not arm a send. It skips
     * the name and parameter checks in shouldNotSaveEvent. The event goes out with the next send
     * cycle armed by any other path. The trigger manager is notified even when the event is then
     * filtered out.
     */
    fun persistEvent(event: Event) {
        localTriggerManager?.onEventLogged(event)
        deviceInfoManager?.userId?.let { event.userId = it }
        if (shouldSaveInternalEvent(this, event)) {
            logger?.i("Persisting event: ${event.toJSON()}")
            persistEventIntoBuffer(this, event)
        }
    }

    private fun persistApplicationEvent(eventName: String) {
        persistEvent(Event(eventName, EventType.APPLICATION))
    }

    fun saveApplicationCrashed() {
        persistApplicationEvent(EVENT_NAME_CRASHED)
    }

    fun saveApplicationInstalled() {
        persistApplicationEvent(EVENT_NAME_INSTALLED)
    }

    fun saveApplicationUpdated() {
        persistApplicationEvent(EVENT_NAME_UPDATED)
    }

    /**
     * Checks and filters on the caller's thread, then posts the write. The trigger manager sees an
     * event only if it passes shouldNotSaveEvent. This differs from persistEvent, where it sees
     * every event.
     */
    fun saveEventAsync(event: Event) {
        if (shouldNotSaveEvent(this, event)) {
            return
        }
        localTriggerManager?.onEventLogged(event)
        if (!shouldSaveInternalEvent(this, event)) {
            return
        }
        deviceInfoManager?.userId?.let { event.userId = it }
        handler.post { persistAndScheduleEvent(this, event) }
    }

    /**
     * Arms a send without adding an event, for example to flush events buffered earlier by
     * persistEvent.
     */
    fun scheduleSendEventsAsync() {
        handler.post { scheduleSendEventsOnHandler(this) }
    }

    fun sendApplicationBackgrounded() {
        saveEventAsync(Event(EVENT_NAME_BACKGROUNDED, EventType.APPLICATION))
    }

    fun sendApplicationForegrounded() {
        saveEventAsync(Event(EVENT_NAME_FOREGROUNDED, EventType.APPLICATION))
    }

    fun sendApplicationLaunched() {
        saveEventAsync(Event(EVENT_NAME_LAUNCHED, EventType.APPLICATION))
    }

    /**
     * With a null requestManager nothing is sent and the callback is never invoked.
     */
    open fun sendEventsAsync(
        events: List<Event>,
        callback: (List<Event>?, String?) -> Unit,
    ) {
        requestManager?.sendEventsAsync(events, callback)
    }

    /** Track location  **/
    fun sendLocation(location: Location) {
        // The event date is the fix time, not the current time. A fix older than two days is
        // therefore pruned at the next send.
        val event =
            Event("Location", EventType.LOCATION, null, Date(location.time)).putInternal(
                "lat",
                location.latitude
            ).putInternal(
                "lon",
                location.longitude
            ).putInternal("acc", location.accuracy.toDouble())
                .putInternal("alt", location.altitude)

        saveEventAsync(event)
    }

    private fun scheduleSendEvents() {
        // This only skips re-arming. The event that triggered the call is already in the file and
        // will go out with the pending send.
        if (isSendEventsScheduled) {
            logger?.d("Sending of events already scheduled")
            return
        }
        if (postSendEventsDelayed(this)) {
            isSendEventsScheduled = true
        }
    }

    open fun sendPrivacyCollect() {
        saveEventAsync(Event("Collect", EventType.PRIVACY))
    }

    open fun sendPrivacyErase() {
        saveEventAsync(Event("Erase", EventType.PRIVACY))
    }

    open fun sendPrivacyRemove() {
        saveEventAsync(Event("Remove", EventType.PRIVACY))
    }

    /**
     * postAtFrontOfQueue makes quitHandler run before any work already queued.
     */
    fun shutdown() {
        handler.postAtFrontOfQueue { quitHandler(this) }
    }
}
