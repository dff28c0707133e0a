/*
 * Wraps the NativeViewRepository resolved from the scope in a new NativeViewController and ignores
 * the parameters holder entirely.
 */
package app.di2

import ai.meldavex.mobile.framework.exported.controllers.NativeViewController
import app.framework.core.NativeViewRepository
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object NativeViewControllerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return NativeViewController(scope.get<NativeViewRepository>())
    }
}
