package controllers

import ai.meldavex.mobile.framework.exported.controllers.NavbarViewController
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle
import android.view.ViewGroup
import app.section.WebPageSection

/** A section's native view part: its view, navbar and title, following the section's lifecycle. */
interface ViewController {
    fun onResume()
    fun onPause()
    fun onStart()
    fun onStop()
    fun onDetach()
    fun destroy()
    fun setSection(section: WebPageSection)
    fun getNavbarController(): NavbarViewController?
    fun getTitle(): IPublicNavbarTitle?
    fun createView(previousParent: ViewGroup): ViewGroup
}
