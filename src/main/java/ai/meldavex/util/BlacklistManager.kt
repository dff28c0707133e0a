package ai.meldavex.util

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Handles blacklist information stored locally on the device.
 */
open class BlacklistManager internal constructor(
        var logger: Logger? = null,
        var context: Context? = null) {

    companion object {
        /**
         * Shared preferences key under which the whole blacklist object is stored as a JSON
         * string.
         */
        const val KEY_BLACK_LIST: String = "blacklist"
        const val KEY_EVENTS: String = "events"
        const val KEY_ATTRIBUTES: String = "attributes"
        const val KEY_ALL_EVENTS: String = "allEvents"
        const val KEY_ALL_ATTRIBUTES: String = "allAttributes"
    }

    var blacklistedEvents: List<String> = emptyList()
        @Synchronized get
        @Synchronized private set

    var blacklistedAttributes: List<String> = emptyList()
        @Synchronized get
        @Synchronized private set

    private var areAllAttributesBlacklisted: Boolean = false
    private var areAllEventsBlacklisted: Boolean = false

    /**
     * Null when no context is given; load and save then do nothing, leaving the empty defaults.
     */
    private val sharedPreferences: SharedPreferences? = this.context?.getSharedPreferences(
            LocalStorage.PREFERENCES_NAME,
            Context.MODE_PRIVATE)

    init {
        // Runs after the property initializers above, so sharedPreferences is already set when
        // loading.
        this.load()
    }

    /**
     * Loads the blacklist information from the local storage (if any).
     */
    private fun load() {
        this.sharedPreferences?.getString(KEY_BLACK_LIST, null)?.let {
            try {
                // Malformed stored JSON is logged and ignored, keeping the empty defaults.
                this.update(JSONObject(it))
            } catch (exception: Throwable) {
                this.logger?.e("Unable to load blacklist", exception)
            }
        }
    }

    /**
     * Saves the blacklist information to the local storage.
     *
     * @param blacklist The object containing blacklist information.
     */
    private fun save(blacklist: JSONObject?) {
        // A missing blacklist in the response removes the stored value, so the next load starts
        // empty too.
        blacklist?.let {
            this.sharedPreferences?.edit()?.putString(KEY_BLACK_LIST, it.toString())?.apply()
        } ?: run {
            this.sharedPreferences?.edit()?.remove(KEY_BLACK_LIST)?.apply()
        }
    }

    /**
     * Updates the blacklist information based on the [blacklist] object.
     */
    private fun update(blacklist: JSONObject?) {
        blacklist?.let {
            // Only the number 1 turns the flag on; a missing key reads as 0 and leaves it off.
            this.areAllAttributesBlacklisted = it.optInt(KEY_ALL_ATTRIBUTES) == 1
            this.areAllEventsBlacklisted = it.optInt(KEY_ALL_EVENTS) == 1

            this.blacklistedAttributes = it.optStringList(KEY_ATTRIBUTES)
            this.blacklistedEvents = it.optStringList(KEY_EVENTS)
        } ?: run {
            this.areAllAttributesBlacklisted = false
            this.areAllEventsBlacklisted = false

            this.blacklistedAttributes = emptyList()
            this.blacklistedEvents = emptyList()
        }
    }

    @Synchronized
    open fun areAllAttributesBlacklisted(): Boolean {
        return this.areAllAttributesBlacklisted
    }

    @Synchronized
    open fun areAllEventsBlacklisted(): Boolean {
        return this.areAllEventsBlacklisted
    }

    /**
     * @return True if the [attributeKey] is blacklisted, False otherwise.
     */
    @Synchronized
    open fun isAttributeBlacklisted(attributeKey: String): Boolean {
        // The all-attributes flag overrides the list, so every key matches when it is set.
        return this.areAllAttributesBlacklisted || this.blacklistedAttributes.contains(attributeKey)
    }

    /**
     * @return True if the [eventKey] is blacklisted, False otherwise.
     */
    @Synchronized
    open fun isEventBlacklisted(eventKey: String): Boolean {
        return this.areAllEventsBlacklisted || this.blacklistedEvents.contains(eventKey)
    }

    /**
     * Updates the blacklist data and saves it to the local storage.
     */
    @Synchronized
    open fun updateAndSave(configurationResponse: JSONObject) {
        val blacklist: JSONObject? = configurationResponse.optJSONObject(KEY_BLACK_LIST)
        // Memory is updated before storage, so lookups see the new data even if the asynchronous
        // apply has not finished.
        this.update(blacklist)
        this.save(blacklist)
    }
}
