/*
 * Builds a StringStore keyed by a String taken from the parameters; nothing is resolved from the
 * scope.
 */
package app.di2

import stores.StringStore
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object StringKeyDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        val key: String = params.get()
        return StringStore(keyValue = key)
    }
}
