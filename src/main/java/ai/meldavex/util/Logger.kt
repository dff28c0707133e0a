package ai.meldavex.util

import ai.meldavex.Configuration
import ai.meldavex.Grow
import android.content.Context
import android.os.Handler
import android.util.Log

open class Logger internal constructor(context: Context,
                                       private val isVerboseEnabled: Boolean,
                                       private val configuration: Configuration) {

    companion object {
        const val tag: String = "GrowSDK"
    }

    /**
     * Bound to the main looper, so messages are written and callbacks invoked on the main thread
     * whichever thread logs.
     */
    private val handler: Handler

    init {
        this.handler = Handler(context.applicationContext.mainLooper)
    }

    /**
     * Logs a debug message on the main thread to the console and the configured
     * [Configuration.onConsoleLog] callback (if any), when verbose logging is enabled.
     */
    fun d(message: String) {
        // Only debug output is gated; info, warning and error messages are always posted.
        if (this.isVerboseEnabled) {
            this.handler.post {
                Log.d(tag, message)

                this.configuration.onConsoleLog?.invoke(message, Grow.Severity.DEBUG)
            }
        }
    }

    /**
     * Logs an error message on the main thread to the console and the configured
     * [Configuration.onConsoleLog] callback (if any).
     */
    open fun e(message: String, exception: Throwable? = null) {
        this.handler.post {
            // The exception is appended through its toString, so only its class and message are
            // logged, not the stack trace.
            val finalMessage: String = if (exception != null) "$message - $exception" else message
            Log.e(tag, finalMessage)

            // The callback gets the same combined text as the console, not the exception object.
            this.configuration.onConsoleLog?.invoke(finalMessage, Grow.Severity.ERROR)
        }
    }

    /**
     * Logs an info message on the main thread to the console and the configured
     * [Configuration.onConsoleLog] callback (if any).
     */
    fun i(message: String) {
        this.handler.post {
            Log.i(tag, message)

            this.configuration.onConsoleLog?.invoke(message, Grow.Severity.INFO)
        }
    }

    /**
     * Logs a warning message on the main thread to the console and the configured
     * [Configuration.onConsoleLog] callback (if any).
     */
    fun w(message: String) {
        this.handler.post {
            Log.w(tag, message)

            this.configuration.onConsoleLog?.invoke(message, Grow.Severity.WARNING)
        }
    }
}
