package app.di2

import app.framework.core.BasicAuthHolderImpl
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a BasicAuthHolderImpl with no arguments, so it takes nothing from the scope or parameters.
 */
object PlainServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return BasicAuthHolderImpl()
    }
}
