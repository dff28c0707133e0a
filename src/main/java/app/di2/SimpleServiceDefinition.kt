package app.di2

import app.framework.core.ConfigRepositoryImpl
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a ConfigRepositoryImpl with no arguments, so it takes nothing from the scope or parameters.
 */
object SimpleServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return ConfigRepositoryImpl()
    }
}
