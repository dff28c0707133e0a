/*
 * Passes a stored page-loading error to the listener given as the argument; that argument must be
 * a WebSectionListener.
 */
package app.section

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

class PageLoadErrorNotifier(private val error : PageLoadingError): (Any?)->Unit {
    override fun invoke(p1: Any?) {
        (p1 as WebSectionListener).onPageLoadError(error)
    }
}
