package app.di2

import app.framework.core.ItemLookup
import functions.DefinitionFunction
import app.css.CssInterceptorHandler
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a CssInterceptorHandler with its resources argument set to the ItemLookup resolved from the scope.
 */
object SingleDependentDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // Resolution fails here if no ItemLookup is bound.
        return CssInterceptorHandler(
            resources = scope.get<ItemLookup>()
        )
    }
}
