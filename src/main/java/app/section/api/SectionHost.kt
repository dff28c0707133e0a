package app.section.api

import ai.meldavex.mobile.framework.exported.controllers.SectionViewsController
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.listeners.LoginSectionListener
import android.content.Intent
import android.view.View
import app.bridge.LocationDelegate
import app.bridge.SectionDelegate

/**
 * One section of the main screen as its host (the presenter) drives it: a content
 * `WebPageSection` or a login section. The same contract is also named `app.core.Section` and
 * `ai.meldavex.mobile.framework.section.Section`. Twin names (createPlaceholderView calls getView;
 * getSectionViews/createSectionViews, destroy/dispose, onBackPressed/handleBack,
 * shouldOverrideUrl/handlesUrl) default to each other: an implementation overrides one of each pair.
 */
interface SectionHost {
    /** The web controller of the section; null for sections without a web view. */
    val sectionController: WebSectionController?
        get() = null

    /** True once the section has started loading (sections with nothing to load are ready). */
    val isReady: Boolean
        get() = true

    fun start()

    /**
     * By default there is nothing to stop.
     */
    fun stopLoading() {}

    fun getView(): View

    /**
     * Unless overridden, the placeholder is the section's own view.
     */
    fun createPlaceholderView(): View = getView()

    /**
     * This and createSectionViews call each other; overriding neither recurses until the stack
     * overflows.
     */
    fun getSectionViews(): SectionViewsController = createSectionViews()

    fun createSectionViews(): SectionViewsController = getSectionViews()

    /** The views exported to plugins (`GeneralViewsController`). */
    fun exportedController(): SectionViewsController = getSectionViews()

    /**
     * This and dispose call each other; overriding neither recurses until the stack overflows.
     */
    fun destroy(): Unit = dispose()

    fun dispose(): Unit = destroy()

    /** Reloads the current page. */
    fun refresh() {
        // Sections without a web controller do nothing.
        sectionController?.refresh()
    }

    fun reload(): Unit = refresh()

    fun onResume() {}

    fun onPause() {}

    /** A periodic tick while the section is shown: state scripts and continuous injections rerun. */
    fun onSuspend() {}

    fun onSelected() {}

    fun onUnselected() {}

    /** True if the back press was consumed by the section. */
    fun onBackPressed(): Boolean = false

    fun handleBack(): Boolean = onBackPressed()

    /** True if this section handles [url] (its default URL or one of its URL patterns). */
    fun shouldOverrideUrl(url: String): Boolean = false

    fun handlesUrl(url: String): Boolean = shouldOverrideUrl(url)

    /**
     * Defaults to isReady, which is true for sections with nothing to load.
     */
    fun isStarted(): Boolean = isReady

    /**
     * False: the result was not for this section.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun setDelegate(delegate: SectionDelegate?) {}

    fun setLocationDelegate(delegate: LocationDelegate?) {}

    /** Login sections hold their listeners until login ends; other sections need no login. */
    fun isLoginRequired(): Boolean = false

    fun addLoginListener(listener: LoginSectionListener) {
        // Called at once: a section without login has nothing to wait for, so the listener learns
        // right away that the login is over.
        listener.onLoginProcessFinished()
    }

    /**
     * Nothing to remove: the default never keeps the listener.
     */
    fun removeLoginListener(listener: LoginSectionListener) {}
}
