/*
 * Validates user attributes and stores each accepted one in three places: an in-memory cache, a
 * private JSON buffer file, and SharedPreferences. It then sends buffered attributes to the server
 * in batches. Public calls post work onto one HandlerThread, so the cache, the buffer and the
 * scheduling flag are only touched on that thread. After a save, a send runs timeWindow ms later;
 * it reloads the buffer, drops blacklisted entries and sends the rest. On success it deletes the
 * sent entries and schedules itself again, stopping only when the buffer is empty or a request
 * fails.
 */
package ai.meldavex.attribute

import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.network.RequestManager
import ai.meldavex.util.BlacklistManager
import ai.meldavex.util.LocalStorage
import ai.meldavex.util.Logger
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.VisibleForTesting
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * timeWindow is the delay in milliseconds passed to postDelayed. Every dependency is nullable and
 * used null-safely, so a missing one silently skips its step.
 */
open class AttributeManager(
    private val timeWindow: Long = 10_000L,
    private val sharedPreferences: SharedPreferences? = null,
    @get:VisibleForTesting var requestManager: RequestManager? = null,
    @get:VisibleForTesting var blacklistManager: BlacklistManager? = null,
    @get:VisibleForTesting var deviceInfoManager: DeviceInfoManager? = null,
    @get:VisibleForTesting var localTriggerManager: LocalTriggerManager? = null,
    @get:VisibleForTesting var logger: Logger? = null,
    private val context: Context? = null
) {
    companion object {
        /**
         * Read with openFileInput and rewritten whole on every add or delete.
         */
        const val BUFFER_FILENAME = "attributes_buffer.grow"
        const val MAX_KEY_SIZE = 64
        const val MAX_VALUE_SIZE = 1024

        const val FAILED_TO_WRITE_ATTRIBUTES_TO_BUFFER = "Failed to write attributes to buffer file"

        /**
         * Prefixed to getUniqueKey() to form the SharedPreferences key of each attribute.
         */
        @VisibleForTesting
        const val KEY_ATTRIBUTE_PREFIX = "grow.attribute."

        @VisibleForTesting
        internal val DATE_FORMAT = SimpleDateFormat(LocalStorage.DATE_FORMAT, Locale.US)
    }

    /**
     * Stays true from scheduling until sendAttributes finds an empty buffer or a request fails,
     * which keeps at most one send chain alive.
     */
    private var isSendAttributesScheduled: Boolean = false
    /**
     * Holds the last saved attribute per unique key, in memory only, so after a restart an
     * unchanged value is saved again.
     */
    private val cache = mutableMapOf<String, Attribute>()
    /**
     * matches() tests the whole key, so only lowercase ASCII letters, digits and underscores pass;
     * the empty key is rejected earlier.
     */
    private val keyRegex = "[a-z0-9_]*".toRegex()

    /**
     * The thread starts at construction and serializes all state changes in this class.
     */
    private val handler: Handler = Handler(HandlerThread("GrowAttributeThread").apply { start() }.looper)

    /**
     * Returns an empty list when there is no context, no file, or invalid JSON. The sort relies on
     * Attribute's natural ordering.
     */
    private fun loadAttributesFromBuffer(): MutableList<Attribute> {
        return try {
            val fileInputStream = context?.openFileInput(BUFFER_FILENAME) ?: run {
                logger?.e("Failed to read attributes from buffer file")
                return mutableListOf()
            }
            fileInputStream.bufferedReader().use { reader ->
                val jsonString = reader.readText()
                LocalStorage.decodeFromJSONObject(JSONObject(jsonString), Attribute::class.java).also { attributes ->
                    if (attributes.size > 1) {
                        Collections.sort(attributes)
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            mutableListOf()
        } catch (e: JSONException) {
            logger?.e("Failed to read attributes from buffer file", e)
            mutableListOf()
        }
    }

    /**
     * Checks run in order and the first match logs its reason. The caller lowercases the key
     * first, so "Plan_Type" passes as "plan_type", while "plan-type" fails the regex.
     */
    private fun shouldNotSaveAttribute(key: String, value: String?): Boolean {
        return when {
            key.isEmpty() -> {
                logger?.e("Attribute is ignored because key is empty")
                true
            }
            key.length > MAX_KEY_SIZE -> {
                logger?.e("Attribute with key \"$key\" is ignored because key exceeds the max size allowed")
                true
            }
            !keyRegex.matches(key) -> {
                logger?.e("Attribute with key \"$key\" is ignored because key contains characters other than letters, numbers or underscores")
                true
            }
            (value?.length ?: 0) > MAX_VALUE_SIZE -> {
                logger?.e("Attribute with key \"$key\" is ignored because value exceeds the max size allowed")
                true
            }
            deviceInfoManager?.analyticsEnabled == false -> {
                logger?.i("Attribute with key \"$key\" is ignored because analytics are disabled")
                true
            }
            blacklistManager?.areAllAttributesBlacklisted() == true -> {
                logger?.i("Attribute with key \"$key\" is ignored because all attributes are blacklisted")
                true
            }
            blacklistManager?.isAttributeBlacklisted(key) == true -> {
                logger?.i("Attribute key \"$key\" is ignored because it is blacklisted")
                true
            }
            // With no deviceInfoManager the analytics check above passes, but this check then
            // rejects every attribute.
            deviceInfoManager?.userId == null -> {
                logger?.i("Attribute with key \"$key\" is ignored because no userId is currently set")
                true
            }
            else -> false
        }
    }

    /**
     * Reads the buffer, removes the first equal entry for each given attribute, and rewrites the
     * file. It returns false if there is no context or the write fails, and the entries then stay
     * for the next send.
     */
    private fun deleteAttributesFromBuffer(attributesToDelete: List<Attribute>): Boolean {
        val attributes = loadAttributesFromBuffer().apply {
            attributesToDelete.forEach { remove(it) }
        }
        return try {
            context?.openFileOutput(BUFFER_FILENAME, Context.MODE_PRIVATE)?.bufferedWriter()?.use { writer ->
                writer.write(LocalStorage.encodeToJSONObject(attributes).toString())
                true
            } ?: run {
                logger?.e("Failed to delete attributes from buffer file")
                false
            }
        } catch (e: IOException) {
            logger?.e("Failed to delete attributes from buffer file", e)
            false
        } catch (e: JSONException) {
            logger?.e("Failed to delete attributes from buffer file", e)
            false
        }
    }

    /**
     * Changes the list in place and removes the same entries from the file, so blacklisted
     * attributes are never retried. Nothing is filtered without a blacklistManager.
     */
    private fun deleteUnwantedAttributes(attributes: MutableList<Attribute>) {
        blacklistManager?.let { blacklistManager ->
            if (blacklistManager.areAllAttributesBlacklisted()) {
                deleteAttributesFromBuffer(attributes)
                attributes.clear()
            } else {
                val blacklistedAttributes = blacklistManager.blacklistedAttributes
                val attributesToDelete = mutableListOf<Attribute>()
                attributes.removeAll {
                    val result = blacklistedAttributes.contains(it.key)
                    if (result) {
                        attributesToDelete.add(it)
                    }
                    result
                }
                deleteAttributesFromBuffer(attributesToDelete)
            }
        }
    }

    /**
     * The trigger fires only when the stored string differs. Example: a first save of "gold" finds
     * no key, null differs from "gold", so it fires. Saving null for an absent key compares null
     * to null, so nothing fires and the remove has no effect.
     */
    private fun persistAttribute(attribute: Attribute) {
        val key = "$KEY_ATTRIBUTE_PREFIX${attribute.getUniqueKey()}"

        val oldValue = if (sharedPreferences?.contains(key) == true) {
            sharedPreferences.getString(key, null)
        } else {
            null
        }

        if (oldValue != attribute.value) {
            localTriggerManager?.onAttributeChanged(attribute)
        }
        attribute.value?.let { value ->
            sharedPreferences?.edit()?.putString(key, value)?.apply()
        } ?: run {
            sharedPreferences?.edit()?.remove(key)?.apply()
        }
    }

    /**
     * Appends without removing duplicates, so the buffer can hold several entries for one key
     * until they are sent.
     */
    private fun persistAttributeIntoBuffer(attribute: Attribute): Boolean {
        val attributes = loadAttributesFromBuffer().apply { add(attribute) }
        return try {
            context?.openFileOutput(BUFFER_FILENAME, Context.MODE_PRIVATE)?.bufferedWriter()?.use { writer ->
                writer.write(LocalStorage.encodeToJSONObject(attributes).toString())
                true
            } ?: run {
                logger?.e(FAILED_TO_WRITE_ATTRIBUTES_TO_BUFFER)
                false
            }
        } catch (e: IOException) {
            logger?.e(FAILED_TO_WRITE_ATTRIBUTES_TO_BUFFER, e)
            false
        } catch (e: JSONException) {
            logger?.e(FAILED_TO_WRITE_ATTRIBUTES_TO_BUFFER, e)
            false
        }
    }

    /**
     * Returns postDelayed's result, which is false once the looper is quitting.
     */
    private fun postSendAttributesDelayed() = handler.postDelayed(
        { sendAttributes() },
        timeWindow
    ).also {
        if (!it) logger?.e("Failed to schedule attributes sending")
    }

    @VisibleForTesting
    private fun saveAttribute(attribute: Attribute) {
        logger?.i("Saving attribute: ${attribute.toJSON()}")

        val cachedAttribute = cache[attribute.getUniqueKey()]
        // The date is not compared, so saving the same value again with a new date is ignored.
        if (cachedAttribute != null &&
            cachedAttribute.type == attribute.type &&
            cachedAttribute.userId == attribute.userId &&
            cachedAttribute.value == attribute.value
        ) {
            return
        }

        cache[attribute.getUniqueKey()] = attribute
        // The buffer is written before SharedPreferences and the trigger check.
        persistAttributeIntoBuffer(attribute)
        persistAttribute(attribute)
    }

    private fun scheduleSendAttributes() {
        if (isSendAttributesScheduled) return
        // The flag is set only if posting succeeded, so a later call can try again.
        if (postSendAttributesDelayed()) {
            isSendAttributesScheduled = true
        }
    }

    private fun sendAttributes() {
        val attributes = loadAttributesFromBuffer()
        deleteUnwantedAttributes(attributes)

        if (attributes.isEmpty()) {
            isSendAttributesScheduled = false
            return
        }

        requestManager?.sendAttributesAsync(attributes, result = { sentAttributes, error ->
            handler.post {
                if (error == null) {
                    // If the server reports nothing sent, the buffer is unchanged and the next
                    // pass resends it.
                    if (!sentAttributes.isNullOrEmpty())  {
                        deleteAttributesFromBuffer(sentAttributes)
                    }
                    // Reschedules even after a full send; the chain ends when the next pass finds
                    // an empty buffer, which clears the flag.
                    postSendAttributesDelayed()
                } else {
                    isSendAttributesScheduled = false
                    logger?.e("Unable to send attributes to server: $error")
                }
            }
        })
    }

    /**
     * Validation runs on the caller's thread. date defaults to the time of the call, not to when
     * the handler runs.
     */
    open fun saveAttributeAsync(
        key: String,
        value: String?,
        type: AttributeType,
        date: Date = Date()
    ) {
        // Converts key to lower case
        val lowerCaseKey = key.lowercase(Locale.ROOT)

        if (shouldNotSaveAttribute(lowerCaseKey, value)) {
            return
        }

        // The current userId is captured here, so the attribute belongs to the user set at call
        // time.
        val userId = deviceInfoManager?.userId ?: return

        handler.post {
            saveAttribute(
                Attribute(
                    key = lowerCaseKey,
                    value = value,
                    type = type,
                    userId = userId,
                    date = date
                )
            )
            scheduleSendAttributes()
        }
    }

    /**
     * Lets callers start sending whatever is left in the buffer. It does nothing if a send is
     * already pending.
     */
    fun scheduleSendAttributesAsync() {
        handler.post { scheduleSendAttributes() }
    }

    fun shutdown() {
        // Runs ahead of queued tasks, then removes them, so pending saves are dropped while the
        // buffer file stays. Later posts fail silently, and with deviceInfoManager cleared,
        // saveAttributeAsync rejects every call.
        handler.postAtFrontOfQueue {
            requestManager = null
            localTriggerManager = null
            logger = null
            blacklistManager = null
            deviceInfoManager = null
            handler.removeCallbacksAndMessages(null)
            handler.looper.quit()
        }
    }
}
