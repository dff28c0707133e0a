/*
 * Four methods, one per Android log level, all under the tag Bryj, like ConfigLogger.
 */
package logging

import android.util.Log

/** The framework's leveled log (tag "Bryj"). */
object Logger {
    fun debug(message: String) { Log.d("Bryj", message) }
    fun info(message: String) { Log.i("Bryj", message) }
    fun warn(message: String) { Log.w("Bryj", message) }
    fun error(message: String) { Log.e("Bryj", message) }
}
