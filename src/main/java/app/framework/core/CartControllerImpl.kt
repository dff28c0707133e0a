/*
 * Exposes cart counters through the exported controller by handing reads and writes to the
 * repository and relaying its change notifications to one optional listener.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.CartController
import ai.meldavex.mobile.framework.exported.listeners.CartValueListener

class CartControllerImpl(private val cartRepository: CartRepository) : CartController {
    private var listener: CartValueListener? = null

    init {
        // Added and changed both map to onValueChange, so the listener cannot tell a first value
        // from an update; the argument order swaps from value, id to id, value.
        cartRepository.addListener(object : CounterChangeListener {
            override fun onCounterChanged(value: Int, counterId: String) {
                listener?.onValueChange(counterId, value)
            }

            override fun onCounterAdded(value: Int, counterId: String) {
                listener?.onValueChange(counterId, value)
            }
        })
    }

    override fun getCartValue(counterId: String): Int {
        return cartRepository.getCounterValue(counterId)
    }

    override fun setCartValue(counterId: String, value: Int) {
        cartRepository.setCounterValue(value, counterId)
    }

    override fun setCartValueListener(listener: CartValueListener?) {
        this.listener = listener
    }
}
