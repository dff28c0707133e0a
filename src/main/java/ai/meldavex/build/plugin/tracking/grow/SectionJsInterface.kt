/*
 * Bridges JavaScript calls from one numbered web section to the tracking event controller. The
 * section's list position, widened to Long, is passed with every page-view and click call so
 * events configured for that section can be matched.
 */
package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import android.webkit.JavascriptInterface
import logging.ConfigLogger

class SectionJsInterface(
    private val index: Int,
    private val grow: TrackingGrow,
    private val controller: WebSectionController
) : JsInterfaceInjection {

    /**
     * Uses the same JavaScript name as the login bridge; each instrumented section's controller
     * gets its own instance with its own index.
     */
    override val name get() = "tracking_grow"

    @JavascriptInterface
    fun onDOMContentLoaded() {
        ConfigLogger.log(
            "onDOMContentLoaded triggered for section $index"
        )
        grow.eventController.processPageViewEvent(
            index.toLong(),
            controller
        )
    }

    @JavascriptInterface
    fun onClick(eventName: String) {
        ConfigLogger.log(
            "onClick triggered for section $index"
        )
        grow.eventController.processClickEvent(
            eventName,
            index.toLong(),
            controller
        )
    }
}
