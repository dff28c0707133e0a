/*
 * Builds a NetworkController from the NetworkMonitor resolved from the scope; the parameters
 * holder is not used.
 */
package app.di2

import ai.meldavex.mobile.framework.exported.controllers.NetworkController
import app.framework.core.NetworkMonitor
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object NetworkControllerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return NetworkController(scope.get<NetworkMonitor>())
    }
}
