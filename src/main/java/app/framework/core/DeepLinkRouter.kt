/*
 * Keeps the selected section index and passes section events to every registered listener, while
 * setCount sends a tab index to the presenter held by the request listener. setListener must be
 * called before setCount, because requestListener is lateinit and the cast to MainScreenPresenter
 * must hold.
 */
package app.framework.core

import ai.meldavex.mobile.framework.MainScreenPresenter
import app.navigation.RequestListener
import java.util.ArrayList

class DeepLinkRouter : NavigationRegistry {
    /**
     * -1 means no section is selected; reset sets it back to -1.
     */
    private var selectedIndex = -1
    private val listeners = ArrayList<NavigationRepository.Listener>()
    private lateinit var requestListener: RequestListener

    override fun setCount(index: Int) {
        (requestListener.presenter as MainScreenPresenter).selectTab(index)
    }

    override fun reset() {
        listeners.clear()
        selectedIndex = -1
    }

    /**
     * The index is stored before listeners are notified, so a listener calling getCount sees the
     * new value.
     */
    override fun increment(index: Int) {
        selectedIndex = index
        notifyListeners(listeners) { it.onSectionSelected(index) }
    }

    override fun getCount(): Int {
        return this.selectedIndex
    }

    override fun setListener(listener: RequestListener) {
        this.requestListener = listener
    }

    /**
     * Only notifies listeners; the stored index is left unchanged.
     */
    override fun decrement(index: Int) {
        notifyListeners(listeners) { it.onSameSection(index) }
    }

    override fun setCallback(listener: NavigationRepository.Listener) {
        listeners.add(listener)
    }
}
