/*
 * Returns a new Clock on each call, using neither the scope nor the parameters.
 */
package app.di2

import app.framework.core.Clock
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object SimpleInstanceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return Clock()
    }
}
