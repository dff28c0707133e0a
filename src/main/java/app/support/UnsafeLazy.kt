package app.support

import java.io.Serializable

class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var _value: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            // There is no locking, so the first read must not race with another thread.
            if (_value === UNINITIALIZED_VALUE) {
                _value = initializer!!()
                // Dropping the initializer releases whatever it captured once the value is stored.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    /**
     * Reading toString never triggers initialization.
     */
    override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."

}
