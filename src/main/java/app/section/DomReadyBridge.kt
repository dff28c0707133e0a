/*
 * Exposes a JavaScript-callable method under the injected name. When page script reports
 * DOMContentLoaded, each listener in the section's history receives that URL.
 */
package app.section

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface
import app.collections.forEachSafely

class DomReadyBridge(private val section: WebSection) : JsInterfaceInjection {
    override val name = "bryj_build_section"

    @JavascriptInterface
    fun reportDOMContentLoaded(url: String) {
        section.history.forEachSafely { it.onDomContentLoaded(url) }
    }


}
