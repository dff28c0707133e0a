/*
 * Builds a LoginInfoController around the LoginInfoRepository resolved from the scope; the
 * parameters holder is never read.
 */
package app.di2

import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController
import app.login.session.LoginInfoRepository
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object LoginInfoControllerDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return LoginInfoController(scope.get<LoginInfoRepository>())
    }
}
