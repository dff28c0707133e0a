/*
 * Once a web section has loaded enough to show, hides the presenter's loading indicator, detaches
 * this listener from the section controller and marks the content visible. Kind 0 reaches the
 * controller through a SectionHost target and skips removal when it is null. Any other kind treats
 * target as the controller itself and logs first.
 */
package app.bridge

import ai.meldavex.mobile.framework.markContentVisible
import ai.meldavex.mobile.framework.hideLoadingIndicator

class PageReadyListener(
    val presenter: ai.meldavex.mobile.framework.MainScreenPresenter,
    val target: Any,
    val kind: Int
) : ai.meldavex.mobile.framework.section.listeners.WebSectionListener() {
    override fun onLoadedEnoughToShow(url: String) {
        when (kind) {
            0 -> {
                presenter.hideLoadingIndicator()
                (target as app.section.api.SectionHost).sectionController?.removeListener(this)
                presenter.markContentVisible()
            }
            else -> {
                logging.ConfigLogger.instance.log("First page have reached readiness")
                presenter.hideLoadingIndicator()
                (target as ai.meldavex.mobile.framework.section.WebSectionController).removeListener(this)
                presenter.markContentVisible()
            }
        }
    }
}
