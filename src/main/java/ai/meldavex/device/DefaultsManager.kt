/*
 * Stores device and user settings in one SharedPreferences instance, each property reading and
 * writing its own key from the companion object. Most setters write with apply(), which queues the
 * change without blocking, while the crash flag is written with commit(). Logged user ids are kept
 * as one JSON array string, which is decoded on each call and re-encoded on each write. Missing
 * keys fall back to fixed defaults, except notificationsEnabled, which reports null until it is
 * first set.
 */
package ai.meldavex.device

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class DefaultsManager(
    private val analyticsEnabledDefault: Boolean,
    private val sharedPreferences: SharedPreferences,
) {

    /**
     * When the key has never been written, the value passed to the constructor is returned, so
     * different callers can supply different defaults.
     */
    var analyticsEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_ANALYTICS_ENABLED, analyticsEnabledDefault)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_ANALYTICS_ENABLED, value).apply()
        }

    val hasCrashed: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_CRASHED, false)

    @SuppressLint("ApplySharedPref")
    fun setHasCrashed(value: Boolean) {
        // Written synchronously with commit()
        sharedPreferences.edit().putBoolean(KEY_HAS_CRASHED, value).commit()
    }

    /**
     * Null means no value has been stored yet, which is different from an explicit false.
     */
    var notificationsEnabled: Boolean?
        get() {
            return if (sharedPreferences.contains(KEY_NOTIFICATIONS_ENABLED)) {
                sharedPreferences.getBoolean(KEY_NOTIFICATIONS_ENABLED, false)
            } else {
                null
            }
        }
        set(value) {
            // Assigning null is ignored, so once a value is stored this property cannot clear it.
            if (value != null) {
                sharedPreferences.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, value).apply()
            }
        }

    var postNotificationsPermissionHasAlreadyBeenRequested: Boolean
        get() = sharedPreferences.getBoolean(KEY_POST_NOTIFICATIONS_REQUESTED, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_POST_NOTIFICATIONS_REQUESTED, value).apply()
        }

    var pushToken: String?
        get() {
            return sharedPreferences.getString(KEY_PUSH_TOKEN, null)
        }
        set(value) {
            // Passing null to putString removes the key, so later reads return null again.
            sharedPreferences.edit().putString(KEY_PUSH_TOKEN, value).apply()
        }

    var userId: String?
        get() {
            return sharedPreferences.getString(KEY_USER_ID, null)
        }
        set(value) {
            sharedPreferences.edit().putString(KEY_USER_ID, value).apply()
        }

    var trackingAllowed: Boolean
        get() {
            return sharedPreferences.getBoolean(KEY_TRACKING_ALLOWED, false)
        }
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_TRACKING_ALLOWED, value).apply()
        }

    /**
     * An absent key decodes as the empty array "[]". The id is appended even if it is already
     * present, so the same id can appear twice. For example, stored ["a"] with "b" becomes
     * ["a","b"].
     */
    fun setUserHasBeenLogged(userId: String) {
        sharedPreferences.getString(KEY_USERS_WHICH_HAS_BEEN_LOGGED, "[]")
            ?.let { Json.Default.decodeFromString<MutableList<String>>(it) }
            ?.apply {
                add(userId)
                sharedPreferences.edit()
                    .putString(
                        KEY_USERS_WHICH_HAS_BEEN_LOGGED,
                        Json.Default.encodeToString<MutableList<String>>(
                            Json.Default.serializersModule.serializer(),
                            this
                        )
                    ).apply()
            }
    }

    /**
     * Decodes the whole stored list and checks whether it contains the id; an absent key reads as
     * "[]" and gives false.
     */
    fun doesUserHasBeenLogged(userId: String): Boolean {
        return sharedPreferences.getString(KEY_USERS_WHICH_HAS_BEEN_LOGGED, "[]")
            ?.let { Json.Default.decodeFromString<MutableList<String>>(it) }?.contains(userId) ?: false
    }

    companion object {
        /**
         * Changing any of these strings makes values saved under the old key unreadable.
         */
        const val KEY_ANALYTICS_ENABLED = "analyticsEnabledNew"
        const val KEY_HAS_CRASHED = "hasCrashed"
        const val KEY_NOTIFICATIONS_ENABLED = "notificationsEnabled"
        const val KEY_PUSH_TOKEN = "pushToken"
        const val KEY_POST_NOTIFICATIONS_REQUESTED = "postNotificationsRequested"
        const val KEY_USER_ID = "userId"
        const val KEY_TRACKING_ALLOWED = "trackingAllowed"
        const val KEY_USERS_WHICH_HAS_BEEN_LOGGED = "usersWhichHasBeenLogged"
    }
}
