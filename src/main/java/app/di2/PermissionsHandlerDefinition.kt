/*
 * Builds a PermissionsHandler whose activity argument is the permissionsHandler value held by
 * AppModules; the scope and parameters go unused.
 */
package app.di2

import app.framework.core.PermissionsHandler
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object PermissionsHandlerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return PermissionsHandler(
            activity = AppModules.permissionsHandler
        )
    }
}
