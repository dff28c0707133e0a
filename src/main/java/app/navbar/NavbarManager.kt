package app.navbar

import ai.meldavex.mobile.framework.exported.controllers.NavbarViewController
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle
import android.view.ViewGroup
import app.section.WebPageSection

/** A section's navbar: its view (title and buttons), following the section's page loads and lifecycle. */
interface NavbarManager {
    /** The title shown now. */
    val title: IPublicNavbarTitle

    /** Ties the navbar to its section (called once, while the section is built). */
    fun bind(section: WebPageSection)

    /** The navbar's view, detached from any earlier parent, for [container] to add. */
    fun createView(container: ViewGroup): ViewGroup

    /** The containers of the left and right buttons. */
    fun getViewController(): NavbarViewController

    /** Shows the title the config gives the section again. */
    fun setDefaultTitle()

    /** The section is about to load a URL in its WebView. */
    fun prepareForLoad()

    /** The section shows a native overlay in place of the page. */
    fun onOverlayShown()

    /** The back button was pressed while the section shows. */
    fun onBackPressed()

    /** The section's periodic tick while it is resumed. */
    fun onSuspend()

    /**
     * Lets go of the buttons and the view; the section is no longer reached from the navbar.
     */
    fun destroy()
}
