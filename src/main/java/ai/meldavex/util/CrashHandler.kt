/*
 * Installs itself as the default uncaught-exception handler when built, records a crash through
 * the event and device managers, then passes the exception to the handler it replaced, which
 * shutdown puts back.
 */
package ai.meldavex.util

import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.event.EventManager

/**
 * Catches uncaught exceptions reported by the application for logging and other cleanup operations.
 */
class CrashHandler internal constructor(var eventManager: EventManager? = null,
                                        var deviceInfoManager: DeviceInfoManager? = null) :
    Thread.UncaughtExceptionHandler {
    /**
     * Read before the init block runs, so it holds the earlier handler rather than this instance.
     */
    private val oldDefaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    @Synchronized
    fun shutdown() {
        this.oldDefaultHandler?.let {
            Thread.setDefaultUncaughtExceptionHandler(it) }
        this.eventManager = null
        this.deviceInfoManager = null
    }

    @Synchronized
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        this.eventManager?.saveApplicationCrashed()
        this.deviceInfoManager?.setHasCrashed()
        this.oldDefaultHandler?.uncaughtException(thread, exception)
    }
}
