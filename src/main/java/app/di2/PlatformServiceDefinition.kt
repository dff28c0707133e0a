package app.di2

import app.framework.core.CartRepositoryImpl
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a CartRepositoryImpl with no arguments, so it takes nothing from the scope or parameters.
 */
object PlatformServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return CartRepositoryImpl()
    }
}
