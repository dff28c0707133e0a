/*
 * Adds typed read and write helpers to a possibly null SharedPreferences, and a helper that
 * attaches a page-load listener to a WebSectionController. The preference helpers choose the
 * getter or setter from the runtime type of the value passed in, and they treat a null receiver as
 * having nothing stored. onLoadedEnough builds a WebSectionListener whose callbacks all lead into
 * process or removeIfNecessary. It registers that listener and returns it to the caller.
 */
package ai.meldavex.allianz.plugins.performancemonitoring.util

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.content.SharedPreferences
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse

@Suppress("UNCHECKED_CAST")
operator fun <T : Any> SharedPreferences?.get(key: String, default: T): T {
    if (this == null) return default
    return when (default) {
        is Boolean -> getBoolean(key, default)
        is Int -> getInt(key, default)
        is Float -> getFloat(key, default)
        is Long -> getLong(key, default)
        is String -> getString(key, default)
        else -> throw IllegalArgumentException("Unsupported type ${default::class.java}. Supports Boolean, Int, Float, Long and String are allowed only.")
    } as T
}

fun <T : Any> SharedPreferences?.put(key: String, value: T) {
    if (this == null) return
    // Writes synchronously through commit(); an unsupported type throws inside apply, before
    // commit is reached, so nothing is saved.
    edit()?.apply {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("Unsupported type ${value::class.java}. Supports Boolean, Int, Float, Long and String are allowed only.")
        }
    }?.commit()
}

/**
 * progressToShow picks the trigger: -1 waits for onLoadedEnoughToShow, 0 also fires on onStarted,
 * 100 also fires on onFinished, and any other value fires once reported progress reaches it.
 */
fun WebSectionController.onLoadedEnough(
        progressToShow: Int = -1,
        invokeOnce: Boolean = true,
        removeOnErrors: Boolean = true,
                                        block: (String) -> Unit,
): WebSectionListener {
    val listener = object : WebSectionListener() {
        // Errors never call block; they only detach the listener, and only when removeOnErrors is
        // set.
        private fun removeIfNecessary() {
            if (removeOnErrors) removeListener(this)
        }

        private fun process(value: String) {
            // The listener is removed before block runs, so with invokeOnce set it is already
            // detached while block executes.
            if (invokeOnce) removeListener(this)
            block(value)
        }

        override fun onFinished(url: String) {
            if (progressToShow == 100) process(url)
        }

        override fun onHttpError(errorResponse: WebResourceResponse) {
            removeIfNecessary()
        }

        override fun onLoadedEnoughToShow(url: String) {
            if (progressToShow == -1) process(url)
        }

        override fun onPageLoadError(error: PageLoadingError) {
            removeIfNecessary()
        }

        override fun onPageSslError(error: SslError, handler: SslErrorHandler) {
            removeIfNecessary()
        }

        override fun onProgressChanged(url: String, progress: Int) {
            // With invokeOnce false this fires on every progress update at or above the threshold,
            // e.g. 60, 80, 100 for progressToShow 50. A progressToShow of -1 waits for
            // onLoadedEnoughToShow instead.
            if (progressToShow != -1 && progress >= progressToShow) process(url)
        }

        override fun onStarted(url: String) {
            if (progressToShow == 0) process(url)
        }
    }
    addListener(listener)

    return listener
}
