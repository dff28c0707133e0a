/*
 * Adapts the navigation repository to the exported section controller: queries and switches go
 * straight to the repository, and its selection callbacks go to one optional listener.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController
import ai.meldavex.mobile.framework.exported.listeners.SectionNavigationListener

internal class NavigationControllerImpl(private val repository: NavigationRepository) : SectionNavigationController {
    private var listener: SectionNavigationListener? = null

    init {
        // Registered once at construction and reads the listener when each event fires, so a
        // listener set later still hears events; onSameSection maps to onSameSectionSelected.
        repository.addListener(object : NavigationRepository.Listener {
            override fun onSectionSelected(index: Int) {
                listener?.onSectionSelected(index)
            }

            override fun onSameSection(index: Int) {
                listener?.onSameSectionSelected(index)
            }
        })
    }

    override fun getActiveSectionIndex(): Int = repository.getActiveIndex()

    override fun switchToSection(index: Int) {
        repository.switchTo(index)
    }

    override fun setListener(listener: SectionNavigationListener) {
        this.listener = listener
    }
}
