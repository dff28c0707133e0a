/*
 * Connects web section page-start events to the main screen presenter, which performs the tab
 * switch and owns the navigation registry that supplies the index; the URL argument plays no part.
 */
package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.currentIndex
import ai.meldavex.mobile.framework.getNavigationRegistry
import ai.meldavex.mobile.framework.switchTab
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

class PageStartedListener(@JvmField val presenter: MainScreenPresenter): WebSectionListener() {

    /**
     * Each page start switches to the navigation registry's current tab index.
     */
    override fun onStarted(url: String) { MainScreenPresenter.switchTab(presenter, MainScreenPresenter.getNavigationRegistry(presenter).currentIndex()) }
}
