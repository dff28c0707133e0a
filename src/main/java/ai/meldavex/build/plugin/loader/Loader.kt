/*
 * Replaces the progress indicator of web sections with an inflated loader layout that shows a
 * configured image. register decodes the JSON config and installs a lifecycle listener. When the
 * login section or the list of sections is ready, each controller gets a delegate that fills the
 * progress container on show and hides it on hide. setupProgressView reads both the decoded
 * configuration and the activity from globalAccessPoint, so register and initialize must both have
 * run before an indicator is first shown.
 */
package ai.meldavex.build.plugin.loader

import ai.meldavex.mobile.framework.exported.delegates.SectionProgressVisibilityDelegate
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.shared.getDrawableId
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class Loader : Plugin {
    override val id: String
        get() = "loader"

    override val info: Plugin.Info
        get() = Plugin.Info("1.0.2", "1")

    private lateinit var configuration: PluginLoader

    private lateinit var accessPoint: PluginAccessPoint

    private lateinit var globalAccessPoint: GlobalPluginAccessPoint

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        this.accessPoint = accessPoint
        configuration = Json.decodeFromString<PluginLoader>(config)

        accessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
            override fun onLoginSectionReady(controller: WebSectionController) {
                controller.setSectionProgressDelegate(object : SectionProgressVisibilityDelegate() {
                    override fun onProgressShouldBeShown(progressView: ViewGroup) {
                        setupProgressView(progressView)
                        progressView.visibility = View.VISIBLE
                    }

                    override fun onProgressShouldBeHidden(progressView: ViewGroup) {
                        progressView.visibility = View.GONE
                    }
                })
            }

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                controllers.forEach {
                    it.setSectionProgressDelegate(object : SectionProgressVisibilityDelegate() {
                        override fun onProgressShouldBeShown(progressView: ViewGroup) {
                            setupProgressView(progressView)
                            progressView.visibility = View.VISIBLE
                        }

                        override fun onProgressShouldBeHidden(progressView: ViewGroup) {
                            progressView.visibility = View.GONE
                        }
                    })
                }

            }
        })
    }

    override fun unregister() {
        // This only clears the lifecycle listener; it does not touch delegates already set on
        // controllers.
        accessPoint.setSdkLifecycleListener(null)
    }

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        this.globalAccessPoint = globalAccessPoint
    }

    internal fun setupProgressView(progressView: ViewGroup) {
        // A non-empty container has already been set up, so the loader is inflated at most once
        // per container, and later shows only change visibility.
        if (progressView.childCount != 0) return
        // setup our view on first usage
        val indicator = globalAccessPoint.activity.layoutInflater.inflate(R.layout.loader, progressView, false)
        progressView.addView(indicator)

        // setup image
        val indicatorImage = progressView.findViewById<GifImageView>(R.id.loading_indicator)
        // If the layout has no image view, the inflated loader is left without an image or
        // resizing.
        indicatorImage ?: return
        val context = indicatorImage.context
        val resourceId = context.getDrawableId(configuration.imageFilename)
        // Any failure building a GifDrawable, such as a resource that is not a GIF, falls back to
        // a plain drawable from the same resource id.
        indicatorImage.setImageDrawable(try {
            GifDrawable(indicatorImage.resources, resourceId)
        } catch (thr: Throwable) {
            ResourcesCompat.getDrawable(indicatorImage.resources, resourceId, null)
        })
        // sizeOnScreen is a percentage clamped to 0..100 and turned into a fraction: 40 gives 0.4,
        // 150 gives 1.0, and -5 gives 0.0.
        val size = when {
            configuration.sizeOnScreen > 100 -> 1.0
            configuration.sizeOnScreen < 0 -> 0.0
            else -> configuration.sizeOnScreen / 100.0
        }
        // resize
        (indicatorImage.layoutParams as ConstraintLayout.LayoutParams).apply {
            matchConstraintPercentWidth = size.toFloat()
            matchConstraintPercentHeight = size.toFloat()
        }
        // The layout params were changed in place, so a new layout pass is requested to apply
        // them.
        indicatorImage.requestLayout()
    }

}
