/*
 * Adds and removes plugin-supplied views on the activity's user overlay container, looking the
 * container up by id on every call.
 */
package ai.meldavex.mobile.framework.exported.plugin.hub

import ai.meldavex.mobile.framework.R

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

class NativeOverlaysController internal constructor(private val context: AppCompatActivity) {
    /**
     * Requires the activity's current layout to contain user_overlay_container.
     */
    fun addFullscreenOverlay(view: View) =
        context.findViewById<ViewGroup>(R.id.user_overlay_container).addView(view)

    fun removeFullscreenOverlay(view: View) =
        context.findViewById<ViewGroup>(R.id.user_overlay_container).removeView(view)
}
