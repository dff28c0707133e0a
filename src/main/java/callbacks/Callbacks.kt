package callbacks

import ai.meldavex.mobile.framework.MainScreenPresenter
import app.bridge.FileChooserHolder
import app.bridge.PresenterHolder
import app.bridge.TabBarListener
import app.framework.core.onSameSectionSelected
import app.section.WebPageSection

// The presenter's listener helpers. Four of them are in app/bridge under other names.

/** The default (or deep-linked) section has loaded enough to be shown. */
typealias ContentReadyListener = app.bridge.PageReadyListener

/** Refreshes the other sections when a counter changes. */
typealias CartCounterListener = app.bridge.CounterRefreshListener

/** Page load errors of a section. */
typealias PageLoadListener = app.bridge.PageErrorListener

/** Page starts of a section. */
typealias PageStateListener = app.bridge.PageStartedListener

/**
 * The presenter as the web views' download delegate sees it, and the tab bar's listener: a tap on
 * another tab selects that section, a tap on the current tab runs the section's same-section action.
 */
class ContentListenerImpl(override val presenter: MainScreenPresenter) : PresenterHolder, TabBarListener {
    override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
        // A position past the presenter's sections selects nothing and returns false.
        val section = presenter.sections.getOrNull(position) ?: return false
        // A tap on the tab already shown does not reselect it; it runs the same-section action
        // instead.
        if (wasSelected) {
            section.sectionController.performSameSectionSelectOperation()
        } else {
            presenter.selectTab(position)
        }
        return true
    }
}

/** The presenter as the web views' file chooser sees it (its view opens the system picker). */
class BrowserDialogListenerImpl(override val presenter: MainScreenPresenter) : FileChooserHolder

/**
 * A second tap on the tab of [section]: the navigation listeners hear of it, then the section goes
 * back to its default URL.
 */
class SectionCallback(
    private val presenter: MainScreenPresenter,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val section: WebPageSection,
) {
    fun onSameSectionSelected() {
        // The navigation listeners hear of the tap first, and only then does dropToDefault(true)
        // reset the section.
        presenter.navigationRegistry.onSameSectionSelected(section.sectionId)
        section.sectionController.dropToDefault(true)
    }
}

/** A section was refreshed: a background login check runs if one is due. */
class SectionRefreshCallback(private val presenter: MainScreenPresenter) {
    fun onSectionRefreshed() {
        if (presenter.isLoginCheckDue()) {
            // The time is stamped before checkBackgroundLogin runs, so it holds the start of the
            // latest check.
            presenter.lastLoginCheckTime = presenter.clock.now()
            presenter.checkBackgroundLogin(false)
        }
    }
}
