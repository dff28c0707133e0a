/*
 * Checks the loader plugin, which fills a section's progress container with a GIF while a page
 * loads. The first test runs the whole MainActivity with the bundled config and plays a link tap
 * through the WebView client. The others use PluginHost: sectionDelegate registers a Loader, gives
 * its SdkLifecycleListener one Recorder-backed section and returns the progress delegate the
 * loader set on it. size_on_screen is a percentage that becomes a ConstraintLayout fraction of the
 * container.
 */
package ai.meldavex.build.plugin

import ai.meldavex.build.plugin.loader.Loader
import ai.meldavex.build.plugin.loader.R
import ai.meldavex.mobile.framework.exported.delegates.SectionProgressVisibilityDelegate
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ai.meldavex.host.finishPageLoads
import ai.meldavex.host.settle
import ai.meldavex.mobile.framework.baseapp.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    /**
     * Created on first use, so the test that builds MainActivity never builds the host activity.
     */
    private val host by lazy { PluginHost() }

    @After
    fun stop() = stopKoin()

    /** Registers the loader, hands it one ready section and returns that section's progress delegate. */
    private fun sectionDelegate(config: String): SectionProgressVisibilityDelegate {
        host.start(Loader(), config)
        val section = Recorder()
        (host.stored["SdkLifecycleListener"] as SdkLifecycleListener).onSectionsReady(listOf(section.of(WebSectionController::class.java)))
        // The Recorder keeps a setter's argument under the method name without its set prefix, so
        // setSectionProgressDelegate lands here. The cast throws if the loader set none.
        return section.stored["SectionProgressDelegate"] as SectionProgressVisibilityDelegate
    }

    /** What the engine asks the page's client when the user taps a link. */
    private fun linkTap(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun aLoadingSectionShowsTheConfiguredGif() {
        // The app with the bundled config (`loader`: size_on_screen 64), its sections loaded.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        val section = activity.presenter.sections.first()
        val progress = section.progressContainer
        assertEquals(View.GONE, progress.visibility)

        // A link tapped in the page: the section shows its loader until the next page has loaded.
        val next = "http://127.0.0.1:8080/assurances/contrats"
        // false means the WebView goes on loading the URL itself; showing the loader must not take
        // over navigation.
        assertFalse(shadowOf(section.webView).webViewClient.shouldOverrideUrlLoading(section.webView, linkTap(next)))
        // Runs the work queued on the main looper before the container is checked.
        ShadowLooper.idleMainLooper()
        val gif = progress.findViewById<ImageView>(R.id.loading_indicator)
        assertNotNull(gif.drawable)
        val params = gif.layoutParams as ConstraintLayout.LayoutParams
        // size_on_screen 64 becomes the fraction 0.64 of both the container's width and height.
        assertEquals(0.64f, params.matchConstraintPercentWidth, 0.001f)
        assertEquals(0.64f, params.matchConstraintPercentHeight, 0.001f)
        assertEquals(View.VISIBLE, progress.visibility)

        section.webView.loadUrl(next)
        finishPageLoads(activity)
        assertEquals(View.GONE, progress.visibility)
        // A second tap shows the loader again. One child afterwards means the indicator was not
        // added a second time.
        assertFalse(shadowOf(section.webView).webViewClient.shouldOverrideUrlLoading(section.webView, linkTap("http://127.0.0.1:8080/assurances/")))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(1, progress.childCount)
    }

    /** The placeholder GIF itself, with a config naming it. */
    @Test
    fun theNamedGifIsShown() {
        // Only the delegate is driven here; the container is a bare FrameLayout on the host
        // activity.
        val delegate = sectionDelegate("""{"image_filename":"loader","size_on_screen":40}""")
        val progress = FrameLayout(host.activity)
        delegate.onProgressShouldBeShown(progress)
        // the 16 px placeholder GIF, not the 24 px error icon
        assertEquals(16, progress.findViewById<ImageView>(R.id.loading_indicator).drawable.intrinsicWidth)
    }

    @Test
    fun sizeOnScreenIsClampedToTheWholeView() {
        // 150 would be 1.5 of the view; it is expected to be cut to 1.
        val delegate = sectionDelegate("""{"image_filename":"loader","size_on_screen":150}""")
        val progress = FrameLayout(host.activity)
        delegate.onProgressShouldBeShown(progress)
        val params = progress.findViewById<View>(R.id.loading_indicator).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(1f, params.matchConstraintPercentWidth, 0.001f)
    }
}
