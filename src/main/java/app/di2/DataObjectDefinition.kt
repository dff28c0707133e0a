/*
 * Returns a new JsInterfaceRegistry with no arguments, taking nothing from the scope or the
 * parameters.
 */
package app.di2

import app.framework.core.JsInterfaceRegistry
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object DataObjectDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return JsInterfaceRegistry()
    }
}
