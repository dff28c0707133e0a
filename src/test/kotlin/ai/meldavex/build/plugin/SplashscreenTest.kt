/*
 * Checks the splash plugin, whose root view splashBackground is put into the overlay container
 * when the splash is to be shown and removed when it is to be hidden. The first test waits on
 * MainActivity with the bundled config. The others register Splashscreen through PluginHost and
 * call the SplashscreenListener it set on the access point. With show_full_video_before, a hide
 * request waits for the video to complete or fail.
 */
package ai.meldavex.build.plugin

import ai.meldavex.build.plugin.splashscreen.R
import ai.meldavex.build.plugin.splashscreen.Splashscreen
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import android.view.ViewGroup
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import ai.meldavex.mobile.framework.R as FrameworkR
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
    private val host by lazy { PluginHost() }

    @After
    fun stop() = stopKoin()
    /**
     * Read after start(); the cast fails if the plugin set no SplashscreenListener.
     */
    private val listener get() = host.stored["SplashscreenListener"] as SplashscreenListener
    /**
     * Looked up on each read, so it is null once the splash has been removed.
     */
    private val splash: View? get() = host.overlays.findViewById(R.id.splashBackground)

    private fun start(config: String) = host.start(Splashscreen(), config)

    @Test
    fun colourSplashCoversTheScreenUntilTheSectionsAreReady() {
        // The app with the bundled config (`splashscreen`: background colour #FFFFFF, logo at 40 %).
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val overlays = activity.findViewById<ViewGroup>(FrameworkR.id.user_overlay_container)
        fun appSplash(): View? = overlays.findViewById(R.id.splashBackground)
        // Polls every 20 ms for at most 20 s of wall time, idling the main looper each round. It
        // stops when the splash appears or the sections exist.
        val deadline = System.currentTimeMillis() + 20_000
        while (appSplash() == null && activity.presenter.sections.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // The bundled #FFFFFF is opaque white.
        assertEquals(Color.WHITE, (appSplash()!!.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, appSplash()!!.findViewById<View>(R.id.splashLogo).visibility)

        // Once the app settles the sections are ready, so the splash must be gone.
        settle(activity)
        assertNull(appSplash())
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
        // With 150 cut to 100 %, the logo's width and height match the root's.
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
        // Visible but fully transparent at first.
        assertEquals(0f, video.alpha)

        listener.onSplashScreenToBeHidden()
        host.idle()
        // The hide request alone leaves the splash in place while the video has not ended.
        assertNotNull(splash)

        // Firing the completion callback ends the video, and only then is the pending hide carried
        // out.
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

        // An error callback ends the wait just as completion does.
        shadowOf(video).onErrorListener.onError(null, 1, 0)
        host.idle()
        assertNull(splash)
    }

    @Test
    fun videoWithoutTheFullVideoRuleHidesAtOnce() {
        start("""{"background_type":"background_video","background_video_filename":"splash_video","show_full_video_before":false}""")
        listener.onSplashScreenToBeShown()
        // Without the rule, a show followed by a hide leaves nothing once the looper runs.
        listener.onSplashScreenToBeHidden()
        host.idle()
        assertNull(splash)
    }

    @Test
    fun unknownBackgroundTypeIsRefused() {
        // An unknown background type makes start() throw IllegalArgumentException instead of
        // falling back.
        assertThrows(IllegalArgumentException::class.java) {
            start("""{"background_type":"background_gradient"}""")
        }
    }
}
