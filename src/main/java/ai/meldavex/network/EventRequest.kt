/*
 * Batches events into one POST, to /api/events by default, on the "valet-data." host unless
 * withoutPrefix is set. The class is open so that subclasses such as CampaignEventRequest can
 * change the path while keeping the batching.
 */
package ai.meldavex.network

import ai.meldavex.event.Event
import org.json.JSONArray
import org.json.JSONObject

open class EventRequest(
        domain: String,
        protocol: String,
        withoutPrefix: Boolean = false,
        private val maxSize: Int = 51200,
        private val callback: (List<Event>?, String?) -> Unit
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.POST,
        "/api/events",
        ai.meldavex.network.Request.Type.PROTOCOL,
        if (!withoutPrefix) "valet-data.$domain" else domain,
        protocol
) {

    private val events = ArrayList<Event>()

    fun add(event: Event): Boolean {
        // Size is counted in UTF-8 bytes of the serialized event
        val size = event.toJSON().toString().toByteArray().size
        // The check runs before anything changes, so a refused event leaves size and the list
        // untouched and can be placed in a new request.
        if (this.size + size > this.maxSize) {
            return false
        }

        this.size += size
        this.events.add(event)
        return true
    }

    override val body: JSONObject get() {
        val json = JSONObject()

        val array = JSONArray()
        for (event in events) {
            array.put(event.toJSON())
        }

        json.put("events", array)
        return json
    }

    override val isValid: Boolean get() {
        return events.isNotEmpty()
    }

    override fun notifyResult() {
        val error = errorDescription
        if (error != null) {
            // Errors report an empty list, not the events that were queued.
            callback(emptyList(), error)
        } else {
            callback(events, null)
        }
    }

}
