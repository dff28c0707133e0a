/*
 * Stores the last time the app went to the background in private SharedPreferences. It is exposed
 * both as a property and as an explicit getter and setter. When nothing is stored, UNDEFINED_TIME
 * (1L) is returned.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout

import ai.meldavex.mobile.framework.baseapp.util.put
import android.content.Context
import android.content.SharedPreferences

internal class ForceLogoutPreferences(context: Context) {
    private val sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE)

    companion object {
        const val UNDEFINED_TIME = 1L
        private const val SP_KEY = "force_logout"
        private const val LAST_TIME_IN_BACKGROUND = "last_time_in_background"
    }

    /** The stored time as a property, as [ForceLogoutManager] reads and writes it. */
    var lastTimeInBackground: Long
        /**
         * The explicit get and set functions already have the property accessors' JVM signatures.
         * These JvmName values avoid that clash.
         */
        @JvmName("lastTimeInBackground") get() = getLastTimeInBackground()
        @JvmName("assignLastTimeInBackground") set(value) = setLastTimeInBackground(value)

    fun setLastTimeInBackground(time: Long) {
        sp.put(LAST_TIME_IN_BACKGROUND, time)
    }

    fun getLastTimeInBackground(): Long {
        return sp.getLong(LAST_TIME_IN_BACKGROUND, UNDEFINED_TIME)
    }
}
