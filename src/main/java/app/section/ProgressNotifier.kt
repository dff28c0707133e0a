/*
 * Delivers one stored message and value to whichever listener type the kind selects. The two calls
 * take their arguments in opposite order, and only the section listener has a null message
 * replaced by empty text.
 */
package app.section

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import app.framework.core.CounterChangeListener

// kind 0 notifies a WebSectionListener, any other kind a CounterChangeListener
class ProgressNotifier(private val message: String?, private val value: Int, private val kind: Int) : ( Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when(kind){
            0 -> (p1 as WebSectionListener).onProgressChanged(message.orEmpty(), value)
            else -> (p1 as CounterChangeListener).onCounterChanged(value, message)
        }
    }
}
