/*
 * Holds a width and height in pixels as floats, taken from an activity's real display, the system
 * resources, a media player's video or a laid-out view. It also derives their width-to-height
 * ratio. The constructor is private, so instances come only from the companion factories.
 */
package ai.meldavex.build.plugin.splashscreen.util

import android.app.Activity
import android.content.res.Resources
import android.media.MediaPlayer
import android.view.View

/**
 * Utility class to hold info about a view size.
 */
class DisplayMetrics private constructor(val height: Float, val width: Float) {
    /**
     * Width over height, so 1080x1920 gives 0.5625; a zero height yields Infinity, or NaN when the
     * width is also zero.
     */
    val ratio: Float = width / height

    override fun toString(): String {
        return "${width}x$height, $ratio".trimMargin()
    }

    companion object {

        fun fromDevice(activity: Activity): DisplayMetrics {
            val displayMetrics = android.util.DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            return DisplayMetrics(
                height = displayMetrics.heightPixels.toFloat(),
                width = displayMetrics.widthPixels.toFloat(),
            )
        }

        fun fromSystem(): DisplayMetrics {
            return DisplayMetrics(
                height = Resources.getSystem().displayMetrics.heightPixels.toFloat(),
                width = Resources.getSystem().displayMetrics.widthPixels.toFloat(),
            )
        }

        fun fromVideo(mediaPlayer: MediaPlayer): DisplayMetrics {
            // The constructor is positional, with the height first and then the width.
            return DisplayMetrics(mediaPlayer.videoHeight.toFloat(), mediaPlayer.videoWidth.toFloat())
        }

        fun fromView(view: View): DisplayMetrics {
            return DisplayMetrics(view.height.toFloat(), view.width.toFloat())
        }
    }
}
