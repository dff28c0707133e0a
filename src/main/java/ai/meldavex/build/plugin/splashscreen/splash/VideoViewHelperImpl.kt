/*
 * Plays a splash configuration's background video in a VideoView and reports completion or error
 * to optional listeners. startVideo registers this object as the view's prepared, completion and
 * error listener, sets the video source and keeps the view transparent. onPrepared then scales the
 * video to the container, mutes it, seeks to any position saved by onPause, makes the view visible
 * and starts playback. isPlaying blocks a second start and is cleared on stop, completion and
 * error, so playback can begin again afterwards.
 */
package ai.meldavex.build.plugin.splashscreen.splash

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigVideo
import ai.meldavex.build.plugin.splashscreen.util.VideoUtil
import ai.meldavex.build.plugin.splashscreen.util.configure
import ai.meldavex.device.ApiCompat
import android.app.Activity
import android.media.MediaPlayer
import android.os.Build
import android.widget.FrameLayout
import android.widget.VideoView
import java.util.concurrent.atomic.AtomicInteger

class VideoViewHelperImpl(
    private val splashContainer: FrameLayout,
    private val videoView: VideoView,
    private val configuration: SplashScreenConfigVideo
) : VideoViewHelper, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener {
    private var isPlaying = false

    // position to resume from once the video is prepared again, -1 if none
    private var savedPosition = AtomicInteger(VideoViewHelperKt.UNDEFINED_POSITION)

    private var onVideoCompletionListener: VideoViewHelper.OnVideoCompletionListener? = null

    private var onVideoErrorListener: VideoViewHelper.OnVideoErrorListener? = null

    /**
     * The view stays at alpha 0 until onPrepared makes it visible, so nothing shows before the
     * video is ready. The audio-focus call runs only on API 26 and later.
     */
    private fun prepareVideo() {
        with(videoView) {
            setOnCompletionListener(::onCompletion)
            setOnPreparedListener(::onPrepared)
            setOnErrorListener(::onError)
            configure(configuration.backgroundVideoUri)
            alpha = 0.0f

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompat.resetAudioFocusRequest(videoView)
            }
            requestFocus()
        }
    }

    override fun getOnVideoCompletionListener(): VideoViewHelper.OnVideoCompletionListener? {
        return onVideoCompletionListener
    }

    override fun getOnVideoErrorListener(): VideoViewHelper.OnVideoErrorListener? {
        return onVideoErrorListener
    }

    override fun onCompletion(player: MediaPlayer?) {
        isPlaying = false
        onVideoCompletionListener?.onVideoCompletion()
    }

    /**
     * Clearing isPlaying lets a later startVideo retry preparation after a failure.
     */
    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        isPlaying = false
        onVideoErrorListener?.onVideoError()
        return false
    }

    /**
     * The saved position is consumed once by the next onPrepared. Pausing at 3200 ms makes the
     * next preparation seek to 3200.
     */
    override fun onPause() {
        savedPosition.set(videoView.currentPosition)
    }

    /**
     * If the view's context is not an Activity or the player is null, the method returns early.
     * The video is then never scaled or started and stays invisible.
     */
    override fun onPrepared(player: MediaPlayer?) {
        val activity = videoView.context?.let { context ->
            (context as? Activity)
        } ?: return

        if (player == null) {
            return
        }

        val videoUtil = VideoUtil(activity, splashContainer, videoView, player)
        videoUtil.configureVideoScaling()

        player.setVolume(0.0f, 0.0f)
        // getAndSet resets the saved position, so a resume seek happens only once.
        val lastSeek = savedPosition.getAndSet(VideoViewHelperKt.UNDEFINED_POSITION)
        if (lastSeek != VideoViewHelperKt.UNDEFINED_POSITION) {
            videoView.seekTo(lastSeek)
        }
        videoView.alpha = 1.0f
        videoView.start()
    }

    override fun setOnVideoCompletionListener(onVideoCompletionListener: VideoViewHelper.OnVideoCompletionListener?) {
        this.onVideoCompletionListener = onVideoCompletionListener
    }

    override fun setOnVideoErrorListener(onVideoErrorListener: VideoViewHelper.OnVideoErrorListener?) {
        this.onVideoErrorListener = onVideoErrorListener
    }

    /**
     * isPlaying is set before preparation because actual playback starts only later, in
     * onPrepared.
     */
    override fun startVideo() {
        if (isPlaying) {
            return
        }
        isPlaying = true
        prepareVideo()
    }

    /**
     * stopPlayback releases the view's MediaPlayer, so the next startVideo prepares the video
     * again. A position saved by onPause is still kept.
     */
    override fun stopVideo() {
        isPlaying = false
        videoView.stopPlayback()
    }
}
