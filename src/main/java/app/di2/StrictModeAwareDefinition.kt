package app.di2

import ai.meldavex.mobile.framework.R
import app.framework.core.LenientPluginErrorHandler
import app.framework.core.Gateway
import app.framework.core.LocalCache
import app.framework.core.NativeViewRepository
import app.framework.core.PluginRepositoryImpl
import app.framework.core.SplashScreenRegistry
import app.login.session.SessionStateRepository
import app.framework.core.StrictPluginErrorHandler
import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a PluginRepositoryImpl whose plugin error handler depends on the sdk_strict_mode boolean
 * resource.
 */
object StrictModeAwareDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // The context is needed to read the resource flag and to build the non-strict error handler.
        val context = ContextProvider.contextOf(scope)
        return PluginRepositoryImpl(
            sessionStateRepository = scope.get<SessionStateRepository>(),
            nativeViewRepository = scope.get<NativeViewRepository>(),
            internalBrowsersRepository = scope.get<Gateway>(),
            splashscreenRepository = scope.get<SplashScreenRegistry>(),
            errorHandler = if (context.resources.getBoolean(R.bool.sdk_strict_mode)) {
                // Strict mode passes null here and never resolves LocalCache.
                StrictPluginErrorHandler(null)
            } else {
                // Outside strict mode a LocalCache must be resolvable from the scope.
                LenientPluginErrorHandler(context, scope.get<LocalCache>())
            },
        )
    }
}
