/*
 * Returns a new ActionFlowStore with no arguments, taking nothing from the scope or the
 * parameters.
 */
package app.di2

import app.framework.core.ActionFlowStore
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object EmptyServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return ActionFlowStore()
    }
}
