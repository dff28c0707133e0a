/*
 * Returns a new SplashScreenListenerRegistry on each call, using neither the dependency scope nor
 * the parameters.
 */
package app.di2

import app.framework.core.SplashScreenListenerRegistry
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object BasicServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return SplashScreenListenerRegistry()
    }
}
