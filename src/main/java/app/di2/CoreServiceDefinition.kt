/*
 * Returns a new NativeViewResolver with no arguments, taking nothing from the scope or the
 * parameters.
 */
package app.di2

import app.framework.core.NativeViewResolver
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object CoreServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return NativeViewResolver()
    }
}
