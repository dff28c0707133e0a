/*
 * Takes an Int index from the parameters and returns itemAt for that index on the ListRepository
 * resolved from the scope.
 */
package app.di2

import app.injection.ListRepository
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object IndexedRetrievalDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        val index: Int = params.get()
        return scope.get<ListRepository>().itemAt(index)
    }
}
