/*
 * Builds a NetworkStatusMonitor from the application context that ContextProvider derives from the
 * scope; the parameters are ignored.
 */
package app.di2

import app.framework.core.NetworkStatusMonitor
import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object NetworkingDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return NetworkStatusMonitor(ContextProvider.applicationContextOf(scope))
    }
}
