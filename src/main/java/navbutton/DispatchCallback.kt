package navbutton

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import app.events.SectionEvent

// Kind 0 forwards a request to the presenter's listener; any other kind notifies a web section listener.
class DispatchCallback(private val kind: Int, private val target: Any) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Casts fail with ClassCastException if the argument or target does not match the
                // kind.
                val request = p1 as SectionEvent
                (target as NavButtonPresenter).listener?.dispatch(request)
                return
            }
            else -> {
                val listener = p1 as WebSectionListener
                // The target string is passed as the section identifier.
                listener.onLoadedEnoughToShow(target as String)
            }
        }
    }
}
