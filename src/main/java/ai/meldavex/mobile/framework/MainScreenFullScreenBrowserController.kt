/*
 * Implements the full screen browser controller by forwarding each call to the activity's full
 * screen browser view, except closing, which asks the activity to hide its full screen activity.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection

class MainScreenFullScreenBrowserController(private val activity: MainScreenActivity): FullScreenBrowserController {
    override fun addInterceptors(interceptors: List<RequestInterceptor>) {
        // Every call except closeBrowser throws NullPointerException if the activity has no full
        // screen browser view yet, so the view must exist first.
        activity.fullScreenBrowserView!!.addInterceptors(interceptors)
    }

    override fun addJsInterfaces(interfaces: List<JsInterfaceInjection>) {
        activity.fullScreenBrowserView!!.addJsInterfaces(interfaces)
    }

    override fun addScripts(injections: List<JsInjection>) {
        activity.fullScreenBrowserView!!.addInjections(injections)
    }

    override fun closeBrowser() {
        activity.hideFullScreenActivity()
    }

    override fun getCurrentUrl(): String? {
        return activity.fullScreenBrowserView!!.getCurrentUrl()
    }

    /**
     * The single-shot injection goes to the view's run method rather than to the added script
     * list.
     */
    override fun runScriptOnce(injection: JsInjectionSingleShot) {
        activity.fullScreenBrowserView!!.run(injection)
    }

}
