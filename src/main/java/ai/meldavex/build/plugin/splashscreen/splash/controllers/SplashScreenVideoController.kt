/*
 * Plays the configured video on the shared splash layout and ties hiding to playback. While the
 * full video is required, hiding is held back. Each completion restarts the video until a hide is
 * pending. A playback error forces the splash away.
 */
package ai.meldavex.build.plugin.splashscreen.splash.controllers

import ai.meldavex.build.plugin.splashscreen.data.SplashScreenConfigVideo
import ai.meldavex.build.plugin.splashscreen.splash.VideoViewHelper
import ai.meldavex.build.plugin.splashscreen.splash.VideoViewHelperImpl
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener

class SplashScreenVideoController(
    globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val configuration: SplashScreenConfigVideo,
) : SplashScreenController(globalPluginAccessPoint, configuration) {

    private val videoViewHelper: VideoViewHelper = createVideoViewHelper()

    /**
     * Hands the video helper to the host as the Android lifecycle listener, in place of the base's
     * null.
     */
    override fun getExportedAndroidLifecycleListener(): AndroidLifecycleListener? = videoViewHelper

    private fun createVideoViewHelper(): VideoViewHelper {
        return VideoViewHelperImpl(
            binding.root,
            binding.splashVideo,
            configuration
        )
    }

    init {
        videoViewHelper.setOnVideoErrorListener { hideAfterVideo() }
        videoViewHelper.setOnVideoCompletionListener { startVideoIfNotHidden() }
    }

    override fun configure() {
        splashScreenRepository.setUserListener(object : SplashscreenListener {
            override fun onSplashScreenToBeHidden() {
                videoViewHelper.stopVideo()
                hideSplashScreen()
            }

            override fun onSplashScreenToBeShown() {
                // When the full video must play first, hiding is blocked until a completion or an
                // error allows it again.
                splashScreenRepository.setCanBeHidden(configuration.showFullVideoBefore.not())
                showSplashScreen()
                videoViewHelper.startVideo()
            }
        })
    }

    private fun SplashScreenVideoController.hideAfterVideo() {
        // On error, hiding is allowed first, then the hide is requested on the repository
        // directly.
        splashScreenRepository.setCanBeHidden(true)
        splashScreenRepository.onSplashScreenToBeHidden()
    }

    private fun SplashScreenVideoController.startVideoIfNotHidden() {
        // A finished video restarts while no hide is pending; otherwise looping stops and the
        // splash is marked hideable.
        if (splashScreenRepository.shouldBeHidden().not()) {
            videoViewHelper.startVideo()
        } else {
            splashScreenRepository.setCanBeHidden(true)
        }
    }
}
