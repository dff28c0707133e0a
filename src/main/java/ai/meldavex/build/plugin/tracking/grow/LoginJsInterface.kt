/*
 * Bridges JavaScript calls from the login web section to the tracking event controller. The page
 * script reaches this object through the interface name "tracking_grow". Each call logs, then
 * hands off to login-specific page-view or click processing along with the section's controller.
 */
package ai.meldavex.build.plugin.tracking.grow

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import android.webkit.JavascriptInterface
import logging.ConfigLogger

class LoginJsInterface(
    private val grow: TrackingGrow,
    private val controller: WebSectionController
) : JsInterfaceInjection {

    override val name: String get() = "tracking_grow"

    @JavascriptInterface
    fun onDOMContentLoaded() {
        ConfigLogger.log(
            "DOMContentLoaded triggered for login section"
        )
        grow.eventController.processLoginPageViewEvent(controller)
    }

    @JavascriptInterface
    fun onClick(eventName: String) {
        ConfigLogger.log(
            "onClick triggered for login section"
        )
        grow.eventController.processLoginClickEvent(
            eventName,
            controller
        )
    }

}
