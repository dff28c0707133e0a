/*
 * Keeps a local file cache of campaigns fetched through the request manager, and tracks
 * per-message state (error, pending, shown) as sets of string IDs in shared preferences. The query
 * methods reread and decode the cache on every call, then filter it by those sets and the current
 * time. Every method except the server refresh is synchronized on the instance, so cache reads,
 * cache writes and set updates never interleave. A refresh writes its result through the same
 * synchronized persist method.
 */
package ai.meldavex.campaign

import ai.meldavex.network.RequestManager
import ai.meldavex.util.Logger
import android.content.Context
import android.content.SharedPreferences
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * All dependencies are nullable; when one is null, the features that use it quietly do nothing or
 * return empty or false results.
 */
class CampaignManager(
    var logger: Logger? = null,

    private val context: Context? = null,

    var requestManager: RequestManager? = null,

    private val sharedPreferences: SharedPreferences? = null
) {

    @Synchronized
    private fun loadCampaignsFromCache(): List<Campaign> {
        try {
            val inputStream = context?.openFileInput(CACHE_FILENAME) ?: run {
                logger?.e("Failed to read campaigns from cache file")
                return listOf()
            }

            val serialized = inputStream.bufferedReader().use { it.readText() }
            return Json.decodeFromString(ListSerializer(Campaign.serializer()), serialized)
        } catch (e: FileNotFoundException) {
            // do nothing
        } catch (e: Exception) {
            logger?.e("Failed to read campaigns from cache file", e)
        }

        return listOf()
    }

    @Synchronized
    fun persistCampaignsToCache(campaigns: List<Campaign>): Boolean {
        val outputStream = context?.openFileOutput(CACHE_FILENAME, Context.MODE_PRIVATE) ?: run {
            logger?.e(FAILED_TO_WRITE_CAMPAIGNS_TO_CACHE)
            return false
        }

        try {
            val serialized = Json.encodeToString(ListSerializer(Campaign.serializer()), campaigns)

            // use closes the writer and its underlying stream, which flushes the JSON to disk.
            outputStream.bufferedWriter().use {
                it.write(serialized)
            }
            return true
        } catch (e: IOException) {
            logger?.e("$FAILED_TO_WRITE_CAMPAIGNS_TO_CACHE, $e")
        } catch (e: Exception) {
            logger?.e("$FAILED_TO_WRITE_CAMPAIGNS_TO_CACHE, $e")
        }

        return false
    }

    @Synchronized
    fun markAsError(messageId: String) {
        logger?.d("markAsError($messageId)")

        sharedPreferences?.let {
            // The set is copied because SharedPreferences requires that the instance returned by
            // getStringSet not be modified; adding an ID that is already present leaves the set
            // unchanged.
            val ids = it.getStringSet(KEY_ERROR_MESSAGE_IDS, setOf())?.toMutableSet()
            ids?.add(messageId)
            it.edit()?.putStringSet(KEY_ERROR_MESSAGE_IDS, ids)?.apply()
        }
    }

    @Synchronized
    fun markAsPending(messageId: String) {
        logger?.d("markAsPending($messageId)")

        sharedPreferences?.let {
            val ids = it.getStringSet(KEY_PENDING_MESSAGE_IDS, setOf())?.toMutableSet()
            ids?.add(messageId)
            it.edit()?.putStringSet(KEY_PENDING_MESSAGE_IDS, ids)?.apply()
        }
    }

    @Synchronized
    fun markAsShown(messageId: String) {
        logger?.d("markAsShown($messageId)")

        sharedPreferences?.let {
            val shownIds = it.getStringSet(KEY_SHOWN_MESSAGE_IDS, setOf())?.toMutableSet()
            shownIds?.add(messageId)

            val pendingIds = it.getStringSet(KEY_PENDING_MESSAGE_IDS, setOf())?.toMutableSet()
            pendingIds?.remove(messageId)

            // Both sets go into one editor, so a message leaves pending and becomes shown in a
            // single apply.
            it.edit()?.putStringSet(KEY_SHOWN_MESSAGE_IDS, shownIds)
                ?.putStringSet(KEY_PENDING_MESSAGE_IDS, pendingIds)
                ?.apply()
        }
    }

    @Synchronized
    fun unmarkAsPending(messageId: String) {
        logger?.d("unmarkAsPending($messageId)")

        sharedPreferences?.let {
            val ids = it.getStringSet(KEY_PENDING_MESSAGE_IDS, setOf())?.toMutableSet()
            ids?.remove(messageId)
            it.edit()?.putStringSet(KEY_PENDING_MESSAGE_IDS, ids)?.apply()
        }
    }

    @Synchronized
    fun clearCache() {
        // Only the cache file is deleted; the error, pending and shown ID sets in preferences are
        // kept.
        context?.deleteFile(CACHE_FILENAME)
    }

    @Synchronized
    fun getLocalTriggerMessages(): List<Campaign> {
        val now = Date()
        return loadCampaignsFromCache()
            .filter {
                // Both date bounds are strict, so a campaign starting or ending exactly at now is
                // excluded.
                !isMarkedAsShown(it.id) && it.startDate.before(now) && it.endDate.after(now) &&
                    it.hasTrigger
            }
            .sortedByDescending { it.startDate }
    }

    @Synchronized
    fun getMessage(messageId: String): Campaign? {
        return loadCampaignsFromCache().firstOrNull { it.id == messageId }
    }

    @Synchronized
    fun getPendingInAppMessages(): List<Campaign> {
        val now = Date()
        return loadCampaignsFromCache()
            .filter {
                // For example, an INAPP campaign that is not shown, started yesterday, ends
                // tomorrow and has no trigger is included; with a trigger, it needs markAsPending
                // first.
                it.type == CampaignType.INAPP && !isMarkedAsShown(it.id) && it.startDate.before(now) &&
                    it.endDate.after(now) && (!it.hasTrigger || isMarkedAsPending(it.id))
            }
            .sortedBy { it.startDate }
    }

    @Synchronized
    fun isMarkedAsError(messageId: String): Boolean {
        // The == true comparison turns a null preferences object or a null set into false.
        val value = sharedPreferences?.let {
            it.getStringSet(KEY_ERROR_MESSAGE_IDS, setOf())?.contains(messageId)
        } == true

        logger?.d("isMarkedAsError($messageId) => $value")

        return value
    }

    @Synchronized
    fun isMarkedAsPending(messageId: String): Boolean {
        val value = sharedPreferences?.let {
            it.getStringSet(KEY_PENDING_MESSAGE_IDS, setOf())?.contains(messageId)
        } == true

        logger?.d("isMarkedAsPending($messageId) => $value")

        return value
    }

    @Synchronized
    fun isMarkedAsShown(messageId: String): Boolean {
        val value = sharedPreferences?.let {
            it.getStringSet(KEY_SHOWN_MESSAGE_IDS, setOf())?.contains(messageId)
        } == true

        logger?.d("isMarkedAsShown($messageId) => $value")

        return value
    }

    /**
     * Not synchronized. The callback receives null on success or an error text otherwise; if
     * requestManager is null, no request is made and the callback is not called.
     */
    fun refreshCampaignsFromServer(callback: (String?) -> Unit) {
        requestManager?.getCampaigns { campaigns, error ->
            val errorMessage = when {
                error != null -> "$ERROR_UNABLE_TO_RETRIEVE_CAMPAIGNS, $error"
                campaigns != null -> {
                    // Caches the received list, then reports success with a null message.
                    persistCampaignsToCache(campaigns)
                    null
                }
                else -> ERROR_UNABLE_TO_RETRIEVE_CAMPAIGNS
            }
            callback(errorMessage)
        }
    }

    @Synchronized
    fun shutdown() {
        // Context and preferences are kept, so cache reads and the marking methods still work
        // after shutdown, while refresh and logging stop.
        logger = null
        requestManager = null
    }

    companion object {
        const val CACHE_FILENAME = "inapp_cache.grow"
        private const val ERROR_UNABLE_TO_RETRIEVE_CAMPAIGNS = "Unable to retrieve ongoing campaigns from server"
        private const val FAILED_TO_WRITE_CAMPAIGNS_TO_CACHE = "Failed to write campaigns to cache file"
        /**
         * Preference keys for the three ID sets written by the mark methods and read by the
         * isMarked methods.
         */
        private const val KEY_ERROR_MESSAGE_IDS = "errorMessageIds"
        private const val KEY_PENDING_MESSAGE_IDS = "pendingMessageIds"
        private const val KEY_SHOWN_MESSAGE_IDS = "shownMessageIds"
    }
}
