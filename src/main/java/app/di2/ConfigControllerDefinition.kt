/*
 * Wraps the ConfigRepository resolved from the scope in a new ConfigController; the parameters
 * holder is not read.
 */
package app.di2

import ai.meldavex.mobile.framework.exported.controllers.ConfigController
import app.framework.core.ConfigRepository
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object ConfigControllerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return ConfigController(scope.get<ConfigRepository>())
    }
}
