/*
 * Builds a KeyedStore whose key is a String taken from the parameters and whose serializer is the
 * Serializer resolved from the scope.
 */
package app.di2

import storage.Serializer
import stores.KeyedStore
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object NamedStringDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        val key: String = params.get()
        return KeyedStore(
            keyValue = key,
            serializer = scope.get<Serializer>()
        )
    }
}
