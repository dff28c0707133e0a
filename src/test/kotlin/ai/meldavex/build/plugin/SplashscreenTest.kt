package ai.meldavex.build.plugin

import ai.meldavex.build.plugin.splashscreen.R
import ai.meldavex.build.plugin.splashscreen.Splashscreen
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    private val host = PluginHost()
    private val listener get() = host.stored["SplashscreenListener"] as SplashscreenListener
    private val splash: View? get() = host.overlays.findViewById(R.id.splashBackground)

    private fun start(config: String) = host.start(Splashscreen(), config)

    @Test
    fun colourSplashCoversTheScreenUntilTheSectionsAreReady() {
        start("""{"background_type":"background_color","background_color":"#FF336699"}""")

        listener.onSplashScreenToBeShown()
        host.idle()
        assertEquals(Color.parseColor("#FF336699"), (splash!!.background as ColorDrawable).color)

        listener.onSplashScreenToBeHidden()
        host.idle()
        assertNull(splash)
    }

    @Test
    fun imageSplashShowsTheDrawableAndTheLogoAtItsSize() {
        start("""{"background_type":"background_image","background_image_filename":"splash_background_image",
                 "logo":{"filename":"splash_logo","size":150}}""")
        listener.onSplashScreenToBeShown()
        host.idle()

        val root = splash!!
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.splashImage).visibility)
        val logo = root.findViewById<View>(R.id.splashLogo)
        // 150 % is clamped to the whole root
        assertTrue(root.width > 0)
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(root.width, logo.layoutParams.width)
        assertEquals(root.height, logo.layoutParams.height)
    }

    @Test
    fun videoSplashHoldsTheHideUntilTheVideoEnds() {
        start("""{"background_type":"background_video","background_video_filename":"splash_video","show_full_video_before":true}""")
        listener.onSplashScreenToBeShown()
        host.idle()
        val video = splash!!.findViewById<VideoView>(R.id.splashVideo)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(0f, video.alpha)

        listener.onSplashScreenToBeHidden()
        host.idle()
        assertNotNull(splash)

        shadowOf(video).onCompletionListener.onCompletion(null)
        host.idle()
        assertNull(splash)
    }

    @Test
    fun aFailedVideoLetsTheSplashGo() {
        start("""{"background_type":"background_video","background_video_filename":"splash_video","show_full_video_before":true}""")
        listener.onSplashScreenToBeShown()
        host.idle()
        val video = splash!!.findViewById<VideoView>(R.id.splashVideo)

        shadowOf(video).onErrorListener.onError(null, 1, 0)
        host.idle()
        assertNull(splash)
    }

    @Test
    fun videoWithoutTheFullVideoRuleHidesAtOnce() {
        start("""{"background_type":"background_video","background_video_filename":"splash_video","show_full_video_before":false}""")
        listener.onSplashScreenToBeShown()
        listener.onSplashScreenToBeHidden()
        host.idle()
        assertNull(splash)
    }

    @Test
    fun unknownBackgroundTypeIsRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            start("""{"background_type":"background_gradient"}""")
        }
    }
}
