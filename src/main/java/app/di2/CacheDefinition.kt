/*
 * Builds a FileCache from the application context that ContextProvider derives from the scope; the
 * parameters are not read.
 */
package app.di2

import storage.FileCache
import appcontext.ContextProvider
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object CacheDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return FileCache(ContextProvider.applicationContextOf(scope))
    }
}
