package app.di2

import app.framework.core.SectionInterceptorStore
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a SectionInterceptorStore with no arguments, so it takes nothing from the scope or parameters.
 */
object DefaultServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return SectionInterceptorStore()
    }
}
