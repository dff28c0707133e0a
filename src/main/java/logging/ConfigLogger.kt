/*
 * Every method writes one line to the Android log under the tag Bryj.
 */
package logging

import android.util.Log

/** The app's debug log (tag "Bryj"). */
object ConfigLogger {
    val instance: ConfigLogger get() = this
    val logger: ConfigLogger get() = this
    fun log(message: String) { Log.d("Bryj", message) }
    fun cmLog(message: String) { Log.d("Bryj", message) }
    fun d(message: String) { Log.d("Bryj", message) }
    fun debug(message: String) { Log.d("Bryj", message) }
    /**
     * Only error logs at error level; log, cmLog, d and debug are identical debug calls.
     */
    fun error(message: String) { Log.e("Bryj", message) }
}
