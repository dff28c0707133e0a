package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import app.section.api.SectionHost

/**
 * A section's URL delegate: a URL the section does not handle itself loads in the first section
 * that does, and that section's tab is selected; otherwise the section loads it.
 */
class SectionUrlRouter(private val section: SectionHost, private val presenter: MainScreenPresenter) : SectionDelegate {
    override fun shouldOverrideUrl(url: String): Boolean {
        if (section.handlesUrl(url)) return false
        val index = presenter.sections.indexOfFirst { it.handlesUrl(url) }
        if (index < 0) return false
        presenter.sections[index].webView.loadUrl(url)
        presenter.selectTab(index)
        return true
    }
}
