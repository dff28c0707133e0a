/*
 * Returns a new InjectionRegistry with no arguments, taking nothing from the scope or the
 * parameters.
 */
package app.di2

import app.injection.InjectionRegistry
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object FreshInstanceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return InjectionRegistry()
    }
}
