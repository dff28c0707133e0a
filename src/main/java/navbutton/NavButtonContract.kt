package navbutton

import android.view.View
import app.events.SectionEventHandler

/** A navbar or floating button as its section sees it. */
interface NavButtonContract {
    /** The section that runs the button's state script and carries out its taps. */
    fun setListener(listener: SectionEventHandler)

    /**
     * getView and createView return the same view; by default createView builds no new one.
     */
    fun getView(): View

    /** The button's view, to be added to the section's layout. */
    fun createView(): View = getView()

    /** Chooses the state to show: the first one, or the one whose id the state script returns. */
    fun runScript()

    fun destroy()
}
