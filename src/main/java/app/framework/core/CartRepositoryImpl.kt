/*
 * Holds integer counters by id and notifies listeners only when a stored value actually changes,
 * keeping a counter's first value apart from later updates.
 */
package app.framework.core

import app.logging.ConfigLogger

class CartRepositoryImpl : CartRepository {
    private val listeners = arrayListOf<CounterChangeListener>()
    private val counters = linkedMapOf<String, Int>()

    override fun setCounterValue(value: Int, counterId: String) {
        ConfigLogger.logger.log("CartRepo - new cart value is $value")
        val previousValue = counters[counterId]
        // Example: setting "cart" to 3 when it is absent stores 3 and calls onCounterAdded;
        // setting 3 again does nothing; setting 5 then calls onCounterChanged.
        if (previousValue == null || previousValue != value) {
            ConfigLogger.logger.log("CartRepo - notify about a new value $value")
            when (previousValue) {
                null -> {
                    counters[counterId] = value
                    listeners.forEach { it.onCounterAdded(value, counterId) }
                }
                else -> {
                    counters[counterId] = value
                    listeners.forEach { it.onCounterChanged(value, counterId) }
                }
            }
        }
    }

    override fun getCounterValue(counterId: String): Int {
        // Unknown ids read as 0, yet setting 0 on an unknown id still counts as an add.
        return counters.getOrElse(counterId) { 0 }
    }

    override fun addListener(listener: CounterChangeListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CounterChangeListener) {
        listeners.remove(listener)
    }

    override fun clearListeners() {
        listeners.clear()
    }
}
