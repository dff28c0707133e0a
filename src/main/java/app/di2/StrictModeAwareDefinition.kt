package app.di2

import ai.meldavex.mobile.framework.R
import app.framework.core.LenientPluginErrorHandler as m_2
import app.framework.core.Gateway
import app.framework.core.LocalCache
import app.framework.core.NativeViewRepository
import app.framework.core.PluginRepositoryImpl
import app.framework.core.SplashScreenRegistry
import app.login.session.SessionStateRepository
import app.framework.core.StrictPluginErrorHandler as CollectionUtils
import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

/**
 * Builds a PluginRepositoryImpl whose video feed source depends on the sdk_strict_mode boolean
 * resource.
 */
object StrictModeAwareDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // The context is needed to read the resource flag and to build the non-strict feed source.
        val context = ContextProvider.contextOf(scope)
        return PluginRepositoryImpl(
            sessionStateRepository = scope.get<SessionStateRepository>(),
            nativeViewRepository = scope.get<NativeViewRepository>(),
            internalBrowsersRepository = scope.get<Gateway>(),
            splashscreenRepository = scope.get<SplashScreenRegistry>(),
            errorHandler = if (context.resources.getBoolean(R.bool.sdk_strict_mode)) {
                // Strict mode passes null here and never resolves LocalCache.
                CollectionUtils(null)
            } else {
                // Outside strict mode a LocalCache must be resolvable from the scope.
                m_2(context, scope.get<LocalCache>())
            },
        )
    }
}
