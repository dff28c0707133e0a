/*
 * Exposes the counter repository as a cart controller: reads and writes go straight to the
 * repository by counter id. The listener is only stored here, and CounterListener calls it when
 * counters change.
 */
package app.bridge

import ai.meldavex.mobile.framework.exported.controllers.CartController
import ai.meldavex.mobile.framework.exported.listeners.CartValueListener
import app.framework.core.CartRepository
import app.framework.core.getCount

class CartManager(
    val cartRepository: CartRepository
) : CartController {
    @set:JvmName("assignCartValueListener")
    var cartValueListener: CartValueListener? = null

    override fun getCartValue(counterId: String): Int =
        cartRepository.getCount(counterId)

    override fun setCartValue(counterId: String, value: Int) {
        cartRepository.setCount(value, counterId)
    }

    override fun setCartValueListener(listener: CartValueListener?) {
        cartValueListener = listener
    }
}
