package app.bridge

import ai.meldavex.mobile.framework.MainScreenPresenter
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import p9.SectionHost
import p9.sectionLoader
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

        // Marks this section as loaded.
        MainScreenPresenter.onTierSectionLoaded(remainingSections, sectionIndex, presenter)

        // Removes itself so a later load of the same section does not report again.
        sectionHost.sectionLoader.removeListener(this)
    }
}
