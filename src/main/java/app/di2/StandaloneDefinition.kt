/*
 * Returns a new DeepLinkRouter with no arguments, taking nothing from the scope or the parameters.
 */
package app.di2

import app.framework.core.DeepLinkRouter
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object StandaloneDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return DeepLinkRouter()
    }
}
