package app.di2

import app.framework.core.ItemLookup
import functions.DefinitionFunction
import formatting.Formatter
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a Formatter with its resources argument set to the ItemLookup resolved from the scope.
 */
object SingleDependentDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // Resolution fails here if no ItemLookup is bound.
        return Formatter(
            resources = scope.get<ItemLookup>()
        )
    }
}
