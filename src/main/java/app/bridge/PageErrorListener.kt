/*
 * Listens for page load errors and notifies the presenter's session timer only when the error is
 * the NO_NETWORK value; every other error is ignored.
 */
package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.getSessionTimer
import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

class PageErrorListener(@JvmField val presenter: MainScreenPresenter): WebSectionListener() {

    override fun onPageLoadError(error: PageLoadingError) {
        if (error === PageLoadingError.NO_NETWORK) MainScreenPresenter.getSessionTimer(presenter).onNoNetwork()
    }
}
