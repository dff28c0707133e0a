/*
 * Marks a web section as ready once enough of it has loaded, passing the shared remaining-sections
 * counter and this section's index to the presenter, and then removes itself from the section's
 * web controller. Looking up that controller throws IllegalStateException when the host has none.
 */
package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import app.section.api.SectionHost
import logging.ConfigLogger

class WebSectionLoadListener(
    val tierIndex: Int,
    val sectionIndex: Int,
    val presenter: MainScreenPresenter,
    val sectionHost: SectionHost,
    val remainingSections: kotlin.jvm.internal.Ref.IntRef
) : WebSectionListener() {

    override fun onLoadedEnoughToShow(url: String) {
        ConfigLogger.log("Loaded $url in section $tierIndex")

        MainScreenPresenter.onTierSectionLoaded(remainingSections, sectionIndex, presenter)

        sectionHost.sectionLoader.removeListener(this)
    }
}

/** The web controller through which the section's load listeners are added and removed. */
private val SectionHost.sectionLoader: ai.meldavex.mobile.framework.section.WebSectionController
    get() = checkNotNull(sectionController) { "The section has no web controller" }
