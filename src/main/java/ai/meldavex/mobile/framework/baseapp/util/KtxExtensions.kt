package ai.meldavex.mobile.framework.baseapp.util

import android.content.SharedPreferences

/**
 * Get or put a value in a [SharedPreferences] using [default] value as a hint of the type.
 *
 * This is a very straight forward and naive implementation using type casting. This implementation does not support
 * anything except basic types of Boolean, Int, Float, Long and String.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> SharedPreferences?.get(key: String, default: T): T {
    // A null preferences object returns the caller's default, so callers never need their own null
    // check.
    this ?: return default
    // The runtime type of default picks the getter. An unsupported type throws only when
    // preferences is non-null, because the null case returns first.
    return when (default) {
        is Boolean -> getBoolean(key, default)
        is Int -> getInt(key, default)
        is Float -> getFloat(key, default)
        is Long -> getLong(key, default)
        is String -> getString(key, default)
        else -> throw IllegalArgumentException("Unsupported type ${default.javaClass}. " +
                "Supports Boolean, Int, Float, Long and String are allowed only.")
    } as T
}

/**
 * @see [get]
 */
fun <T : Any> SharedPreferences?.put(key: String, value: T) {
    // Writing to a null preferences object does nothing and reports no error.
    this ?: return
    edit()?.run {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("Unsupported type ${value.javaClass}. " +
                    "Supports Boolean, Int, Float, Long and String are allowed only.")
        }
        // commit writes synchronously and blocks the calling thread. Its Boolean result is
        // ignored, so a failed write goes unnoticed.
        commit()
    }
}
