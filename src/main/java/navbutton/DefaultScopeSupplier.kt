/*
 * Builds a new coroutine scope from MapUtils.createScope on every invocation.
 */
package navbutton

import kotlinx.coroutines.CoroutineScope
import runtime.MapUtils

object DefaultScopeSupplier : Function0<CoroutineScope> {

    override fun invoke(): CoroutineScope = MapUtils.createScope()
}
