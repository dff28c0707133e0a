/*
 * Reads an Int index from the parameters and returns the result of calling the lookup extension
 * with that index on the ItemLookup resolved from the scope.
 */
package app.di2

import app.framework.core.ItemLookup
import app.framework.core.lookup
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object IndexedLookupFactoryDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        val index: Int = params.get()
        return scope.get<ItemLookup>().lookup(index)
    }
}
