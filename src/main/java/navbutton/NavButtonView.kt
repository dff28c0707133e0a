package navbutton

import android.view.View
import app.events.SectionEvent

/** The view of a navbar or floating button. */
interface NavButtonView {
    fun getView(): View

    /** Shows the state's image and badge; a tap then hands the state's request to the action handler. */
    fun showState(state: ButtonState)

    fun show()

    fun hide()

    /** The counter [counterId] is now [count]; the badge shows it when the state's badge counts that id. */
    fun setBadge(count: Int, counterId: String)

    /**
     * A counter is shown only through the badge, so it appears only where the state's badge counts
     * [counterId].
     */
    fun setCounter(value: Int, counterId: String) = setBadge(value, counterId)

    fun setActionHandler(handler: (SectionEvent) -> Unit)

    /** [listener] hears that the script of a tapped toggle ran in the page. */
    fun setToggleListener(listener: () -> Unit) {}
}
