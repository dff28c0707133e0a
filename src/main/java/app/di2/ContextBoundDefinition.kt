/*
 * Gets a context for the scope through ContextProvider.contextOf and wraps it in a new
 * ContextProvider, ignoring the parameters.
 */
package app.di2

import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object ContextBoundDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        val context = ContextProvider.contextOf(scope)
        return ContextProvider(context)
    }
}
