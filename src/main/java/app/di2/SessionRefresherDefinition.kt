/*
 * Builds a SessionRefresher from the LoginInfoRepository resolved from the scope and passed by
 * name; the parameters holder is not read.
 */
package app.di2

import app.login.session.LoginInfoRepository
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope
import refresh.SessionRefresher

object SessionRefresherDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return SessionRefresher(
            loginInfoRepository = scope.get<LoginInfoRepository>()
        )
    }
}
