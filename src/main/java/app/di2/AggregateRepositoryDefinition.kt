/*
 * Builds a LoginInjectionProvider from five dependencies resolved from the scope, passing each as
 * the matching named constructor argument; the parameters holder is never read.
 */
package app.di2

import app.injection.LoginInjectionProvider
import app.injection2.BiometricsStarter
import app.login.session.LoginInfoRepository
import app.login.session.SessionStateRepository
import assets.AssetLoader
import functions.DefinitionFunction
import services.BiometricsManager
import parameters.ParametersHolder
import scopes.DependencyScope

object AggregateRepositoryDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // All five types must be resolvable from the scope before the provider can be built.
        val assets = scope.get<AssetLoader>()
        val session = scope.get<SessionStateRepository>()
        val login = scope.get<LoginInfoRepository>()
        val biometricsManager = scope.get<BiometricsManager>()
        val biometricsStarter = scope.get<BiometricsStarter>()
        // The starter is passed as biometricsStarterClient and the asset loader as assetsLoader.
        return LoginInjectionProvider(
            assetsLoader = assets,
            sessionStateRepository = session,
            loginInfoRepository = login,
            biometricsManager = biometricsManager,
            biometricsStarterClient = biometricsStarter
        )
    }
}
