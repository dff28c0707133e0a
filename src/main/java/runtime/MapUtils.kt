package runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Nothing here cancels the scopes it makes; the caller must cancel each one.
 */
object MapUtils {
    /** A scope on the main thread (its work touches views), whose children fail independently. */
    fun createScope(): CoroutineScope = MainScope()
}
