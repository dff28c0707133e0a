/*
 * Forwards counter events to one of two targets chosen by kind. Kind 0 calls a CartManager's
 * listener with the id before the value, and any other kind updates a NavButtonPresenter's view.
 * Added and changed events behave the same.
 */
package app.bridge

import app.framework.core.CounterChangeListener
import navbutton.NavButtonPresenter

class CounterListener(
    val kind: Int,
    val target: Any
) : CounterChangeListener {
    override fun onCounterChanged(value: Int, counterId: String) {
        when (kind) {
            0 -> (target as CartManager).cartValueListener?.onValueChange(counterId, value)
            else -> (target as NavButtonPresenter).view.setCounter(value, counterId)
        }
    }

    override fun onCounterAdded(value: Int, counterId: String) {
        when (kind) {
            0 -> (target as CartManager).cartValueListener?.onValueChange(counterId, value)
            else -> (target as NavButtonPresenter).view.setCounter(value, counterId)
        }
    }
}
