/*
 * Holds one event: a name, a type, an optional user id, a timestamp and a map of extra parameters,
 * and converts it to and from JSON. Callers build an event, add values with put or putInternal,
 * then call send to hand it to the main manager's event manager.
 */
package ai.meldavex.event

import ai.meldavex.Grow
import ai.meldavex.mainManager
import ai.meldavex.util.Codable
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

public data class Event(
    public var name: String = "",
    public var type: EventType = EventType.CUSTOM,
    public var userId: String? = null,
    public var date: Date = Date()
) : Grow.Events.Event, Codable {
    /**
     * Because it is declared in the class body, this map is left out of the data class's equals,
     * hashCode, copy and toString, so two events that differ only in parameters compare equal.
     */
    public val parameters: HashMap<String, Any> = HashMap()

    public companion object {
        public const val DATE: String = "date"
        public const val NAME: String = "name"
        public const val PARAMETERS: String = "parameters"
        public const val TYPE: String = "type"
        public const val USER_ID: String = "userId"
    }

    init {
        // Only CUSTOM names are lowercased, so campaign names such as Triggered keep their case.
        // fromJSON later assigns the name as stored, without this step.
        if (type == EventType.CUSTOM) {
            this.name = name.lowercase()
        }
    }

    @Throws(JSONException::class)
    override fun fromJSON(json: JSONObject) {
        name = json.getString(NAME)
        // A missing or null parameters entry is read as empty. Entries are merged into the
        // existing map, which is not cleared first.
        val parameters = if (json.has(PARAMETERS) && !json.isNull(PARAMETERS)) {
            json.getJSONObject(PARAMETERS)
        } else {
            JSONObject()
        }
        val keys = parameters.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            this.parameters[key] = parameters[key]
        }
        // The type is stored as its enum ordinal, so 2 maps to the third EventType. A value
        // outside the enum's range throws.
        type = EventType.values()[json.getInt(TYPE)]
        userId = if (json.has(USER_ID) && !json.isNull(USER_ID)) {
            json.getString(USER_ID)
        } else {
            null
        }
        date = Date(json.getLong(DATE))
    }

    override fun getUniqueKey(): String {
        return ""
    }

    override fun put(key: String, value: String): Event {
        // Public keys are lowercased and values are limited to strings. putInternal keeps the
        // key's case and accepts any value.
        parameters[key.lowercase()] = value
        return this
    }

    public fun putInternal(key: String, value: Any): Event {
        parameters[key] = value
        return this
    }

    override fun send() {
        // This does nothing when there is no main manager or event manager.
        mainManager?.eventManager?.saveEventAsync(this)
    }

    override fun toJSON(): JSONObject {
        val json = JSONObject()
            .put(NAME, name)
            .put(TYPE, type.ordinal)
            .put(USER_ID, userId)
        // Parameters are omitted when the map is empty, and fromJSON reads that back as an empty
        // map.
        if (parameters.size > 0) {
            val params = JSONObject()
            for (key in parameters.keys) {
                params.put(key, parameters[key])
            }
            json.put(PARAMETERS, params)
        }
        // The date is stored as epoch milliseconds and restored the same way by fromJSON.
        json.put(DATE, date.time)
        return json
    }
}
