/*
 * Returns the browserController held by AppModules instead of building a new object, so the scope
 * and parameters go unused.
 */
package app.di2

import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object BrowserControllerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return AppModules.browserController
    }
}
