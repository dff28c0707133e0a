/*
 * Scales a splash VideoView so the video fills the splash container while keeping its aspect
 * ratio. All sizes are captured once, when the object is built. Only the container and video sizes
 * drive the scale; the others are just logged. The public configureVideoScaling compares the two
 * ratios, picks the axis the video would leave short and applies one uniform scale to the view.
 */
package ai.meldavex.build.plugin.splashscreen.util

import android.app.Activity
import android.media.MediaPlayer
import android.widget.FrameLayout
import android.widget.VideoView
import logging.ConfigLogger

class VideoUtil(
    private val activity: Activity,
    private val splashContainer: FrameLayout,
    private val videoView: VideoView,
    private val mediaPlayer: MediaPlayer,
) {
    /**
     * These are read only here, so the container must be laid out and the video size known before
     * construction; otherwise the values are zero.
     */
    private val deviceMetrics = DisplayMetrics.fromDevice(activity)
    private val splashMetrics = DisplayMetrics.fromView(splashContainer)
    private val videoMetrics = DisplayMetrics.fromVideo(mediaPlayer)
    private val videoViewMetrics = DisplayMetrics.fromView(videoView)
    private val systemMetrics = DisplayMetrics.fromSystem()

    private fun setVideoScale(scale: Float) {
        videoView.scaleX = scale
        videoView.scaleY = scale
    }

    /**
     * Used when the container is taller than the video. For a 1080x1920 container and a 1920x1080
     * video, fitting the width gives 0.5625, the projected height is 607.5, and the scale is
     * 1920/607.5 ≈ 3.16.
     */
    private fun configureScalingHeightDirection(view: DisplayMetrics, video: DisplayMetrics) {
        val widthScale = view.width / video.width
        val videoProjectedHeight = video.height * widthScale
        val heightScale = view.height / videoProjectedHeight
        setVideoScale(heightScale)
    }

    /**
     * The mirror case for a wider container. For a 1920x1080 container and a 1080x1920 video, the
     * height fit is 0.5625, the projected width is 607.5, and the scale is ≈ 3.16.
     */
    private fun configureScalingWidthDirection(view: DisplayMetrics, video: DisplayMetrics) {
        val heightScale = view.height / video.height
        val videoProjectedWidth = video.width * heightScale
        val widthScale = view.width / videoProjectedWidth
        setVideoScale(widthScale)
    }

    private fun configureVideoScaling(view: DisplayMetrics, video: DisplayMetrics) {
        val applyScaling = when {
            view.ratio < video.ratio -> {
                // Taller
                ::configureScalingHeightDirection
            }
            view.ratio > video.ratio -> {
                // Wider
                ::configureScalingWidthDirection
            }
            else -> {
                // Same ratio
                // Do nothing.
                return
            }
        }
        return applyScaling(view, video)
    }

    private fun logMetrics() {
        ConfigLogger.logger.error(
            """configureVideo:
            deviceMetrics: $deviceMetrics
            splashMetrics: $splashMetrics
            videoMetrics: $videoMetrics
            videoViewMetrics: $videoViewMetrics
            systemMetrics: $systemMetrics
        """.trimIndent()
        )
    }

    fun configureVideoScaling() {
        logMetrics()
        configureVideoScaling(splashMetrics, videoMetrics)
    }
}
