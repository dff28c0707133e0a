/*
 * Holds process-wide mutable toggles; get() returns the one eagerly created instance, so a change
 * made through it is seen by every caller.
 */
package ai.meldavex.mobile.framework.experimental

import androidx.annotation.Keep

@Keep
class ExperimentalFlags private constructor() {

    @Keep
    companion object {
        private val instance = ExperimentalFlags()
        fun get(): ExperimentalFlags {
            return instance
        }
    }

    var mediaPlaybackRequiresUserGesture: Boolean = false
    var runForegroundRelogin: Boolean = true
    var injectionsAreEnabled: Boolean = true
}
