@file:OptIn(KoinInternalApi::class)

package navbutton

import app.framework.core.CartRepository
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/** The current value of the counter [counterId] (0 when it has none yet). */
internal fun CartRepository.count(counterId: String): Int = getCounterValue(counterId)

// `getKoin().scopes.root.get(null, T::class, null)`: the root scope's `get(clazz, qualifier, parameters)`.
internal val Koin.scopes: ScopeRegistry get() = scopeRegistry
/**
 * scopeRegistry is internal Koin API, which is why the file opts in.
 */
internal val ScopeRegistry.root: Scope get() = rootScope
/**
 * Koin's member get takes the class first. Only a call passing a qualifier (or null) first reaches
 * this extension.
 */
internal fun <T> Scope.get(qualifier: Qualifier?, clazz: KClass<*>, parameters: ParametersDefinition?): T =
    get(clazz, qualifier, parameters)
