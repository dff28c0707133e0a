package app.di2

import app.config2.ConfigManagerV4Impl
import assets.AssetLoader
import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a ConfigManagerV4Impl from the application context and the AssetLoader resolved from the
 * scope.
 */
object ComposedServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // It takes the application context, so it does not keep a shorter-lived context alive.
        return ConfigManagerV4Impl(
            context = ContextProvider.applicationContextOf(scope),
            assetsLoader = scope.get<AssetLoader>()
        )
    }
}
