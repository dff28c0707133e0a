package ai.meldavex.build.plugin

import ai.meldavex.build.plugin.loader.Loader
import ai.meldavex.build.plugin.loader.R
import ai.meldavex.mobile.framework.exported.delegates.SectionProgressVisibilityDelegate
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoaderTest {
    private val host = PluginHost()

    /** Registers the loader, hands it one ready section and returns that section's progress delegate. */
    private fun sectionDelegate(config: String): SectionProgressVisibilityDelegate {
        host.start(Loader(), config)
        val section = Recorder()
        (host.stored["SdkLifecycleListener"] as SdkLifecycleListener).onSectionsReady(listOf(section.of(WebSectionController::class.java)))
        return section.stored["SectionProgressDelegate"] as SectionProgressVisibilityDelegate
    }

    @Test
    fun aLoadingSectionShowsTheConfiguredGif() {
        val delegate = sectionDelegate("""{"image_filename":"loader","size_on_screen":40}""")
        val progress = FrameLayout(host.activity)

        delegate.onProgressShouldBeShown(progress)
        val gif = progress.findViewById<ImageView>(R.id.loading_indicator)
        // the 16 px placeholder GIF, not the 24 px error icon
        assertEquals(16, gif.drawable.intrinsicWidth)
        val params = gif.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(0.4f, params.matchConstraintPercentWidth, 0.001f)
        assertEquals(0.4f, params.matchConstraintPercentHeight, 0.001f)
        assertEquals(View.VISIBLE, progress.visibility)

        delegate.onProgressShouldBeHidden(progress)
        assertEquals(View.GONE, progress.visibility)
        delegate.onProgressShouldBeShown(progress)
        assertEquals(1, progress.childCount)
    }

    @Test
    fun sizeOnScreenIsClampedToTheWholeView() {
        val delegate = sectionDelegate("""{"image_filename":"loader","size_on_screen":150}""")
        val progress = FrameLayout(host.activity)
        delegate.onProgressShouldBeShown(progress)
        val params = progress.findViewById<View>(R.id.loading_indicator).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(1f, params.matchConstraintPercentWidth, 0.001f)
    }
}
