/*
 * Hands a captured HTTP error response to a listener passed as an untyped argument; any other
 * argument makes the cast throw.
 */
package app.section

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import android.webkit.WebResourceResponse

class HttpErrorNotifier(private val response: WebResourceResponse): (Any?)->Unit {
    override fun invoke(p1: Any?) {
        (p1 as WebSectionListener).onHttpError(response)
    }
}
