/*
 * Persists the counter that PermissionController uses to space out notification prompts, in a
 * private SharedPreferences file.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.permissions

import ai.meldavex.mobile.framework.baseapp.util.put
import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences for permission-related data.
 */
class PermissionsPreferences(
    context: Context
) {
    private val sp: SharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)

    /**
     * Number of app sessions
     */
    var sessionCount: Int
        get() = sp.getInt(SESSION_COUNT, DEFAULT_SESSIONS_COUNT)
        set(value) = sp.put(SESSION_COUNT, value)

    companion object {
        private const val SP_KEY = "permissions_sp"

        private const val SESSION_COUNT = "session_count"

        // A missing value reads as DEFAULT_SESSIONS_COUNT. PermissionController resets the counter
        // to that value once it reaches MAX_SESSIONS_COUNT.
        const val DEFAULT_SESSIONS_COUNT = 0
        const val MAX_SESSIONS_COUNT = 50

        // Builds a new instance on each call.
        internal fun from(context: Context): PermissionsPreferences = PermissionsPreferences(context)
    }
}
