package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.exported.controllers.GeneralViewsControllerImpl
import ai.meldavex.mobile.framework.exported.controllers.SectionViewsController
import ai.meldavex.mobile.framework.exported.controllers.TabBarViewsController
import app.config.Config
import app.config.ConfigLoginInfo
import app.framework.core.NavigationRepository
import app.framework.core.getActiveIndex
import app.section.WebPageSection
import app.section.factory.ContentWebSection
import app.tabbar.TabBarItem
import app.tabbar.TabBarManager
import callbacks.SectionCallback
import callbacks.SectionRefreshCallback

// The names under which MainScreenPresenter and its listener helpers (app/bridge, callbacks) call the
// sections, the tab bar, the config and the presenter itself.

/** The web controller of a content section. */
fun WebPageSection.webController(): WebPageSection.SectionController = sectionController

/** The tab bar item of a content section (its title, icon and badge). */
fun WebPageSection.tabItem(): TabBarItem = (this as ContentWebSection).tabItem()

/** Renames the section (its tab bar item shows the new title). */
fun WebPageSection.setTitle(title: String) {
    (this as ContentWebSection).title = title
}

/** What a second tap on the section's tab does ([SectionCallback]). */
fun WebPageSection.setSectionCallback(callback: SectionCallback) =
    sectionController.setSameSectionSelectDelegate(callback::onSameSectionSelected)

/** What a refresh of the section (pull to refresh, [refresh]) does besides reloading the page. */
fun WebPageSection.setRefreshCallback(callback: SectionRefreshCallback) =
    sectionController.setSectionRefreshDelegate {
        // The page is reloaded before the callback runs.
        webView.reload()
        callback.onSectionRefreshed()
    }

/** The URL the logged-in check waits for. */
val ConfigLoginInfo.expectedUrl: String
    get() = targetLoggedInUrl

/** The plugins' entries of the config (plugin id to its JSON config). */
val Config.pluginDefinitions: Map<String, String>
    get() = plugins

internal fun TabBarManager.setup(style: app.config.ConfigStyle, tabBarStyle: app.config.ConfigTabBarStyle) =
    applyStyle(style, tabBarStyle)

/**
 * The tab bar receives its own ArrayList copy, not the caller's list.
 */
internal fun TabBarManager.setItems(items: List<TabBarItem>) = setItems(ArrayList(items))

internal fun TabBarManager.setListener(listener: app.bridge.TabBarListener?) {
    this.listener = listener
}

/** Makes [index] the current tab; with [notify] the listener hears of it as of a tap. */
internal fun TabBarManager.select(index: Int, notify: Boolean) = view.setCurrentItem(index, notify)

internal fun TabBarManager.exportedController(): TabBarViewsController = createTabBarViewsController()

// The views exported to plugins, under the names of the presenter (the Java class keeps them private).
var GeneralViewsControllerImpl._login: SectionViewsController?
    get() = `get_login$framework_release`()
    set(value) = `set_login$framework_release`(value)

var GeneralViewsControllerImpl._sections: List<SectionViewsController>?
    get() = `get_sections$framework_release`()
    set(value) = `set_sections$framework_release`(value)

var GeneralViewsControllerImpl._tabbar: TabBarViewsController?
    get() = `get_tabbar$framework_release`()
    set(value) = `set_tabbar$framework_release`(value)

// The presenter's state as its listener helpers (app/bridge) reach it.

/** Counts the time since the last background login check. */
class SessionTimer(private val presenter: MainScreenPresenter) {
    /** A page failed for want of network: the login is checked again once a page can load. */
    fun onNoNetwork() {
        // Zero is the earliest possible time, so the next check is not held back by the delay.
        presenter.lastLoginCheckTime = 0L
    }
}

/**
 * Each call makes a new SessionTimer. It keeps no state of its own, only the presenter.
 */
fun MainScreenPresenter.Companion.getSessionTimer(presenter: MainScreenPresenter) = SessionTimer(presenter)

/** The navigation registry, which knows the section selected last (by the user or a plugin). */
fun MainScreenPresenter.Companion.getNavigationRegistry(presenter: MainScreenPresenter): NavigationRepository = presenter.navigationRegistry

fun NavigationRepository.currentIndex(): Int = getActiveIndex()

/** Selects the section [index] unless it is already the current one (or no such section exists). */
fun MainScreenPresenter.Companion.switchTab(presenter: MainScreenPresenter, index: Int) {
    // An index out of range is ignored without error, as is the current tab.
    if (index != presenter.currentTab && index in presenter.sections.indices) {
        presenter.selectTab(index)
    }
}

/** The current section has loaded enough to be shown: its loader goes. */
fun MainScreenPresenter.hideLoadingIndicator() {
    // Does nothing when no section exists at currentTab, e.g. before the sections are built.
    sections.getOrNull(currentTab)?.hideProgressView()
}

/** The content is shown: the splash screen goes. */
fun MainScreenPresenter.markContentVisible() {
    // The splash screen is hidden before the state changes to CONTENT_VISIBLE.
    splashScreenRegistry.hide()
    setState(MainScreenPresenter.CONTENT_VISIBLE)
}

