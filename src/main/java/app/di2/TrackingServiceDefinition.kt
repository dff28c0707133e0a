/*
 * Returns a new TrackingService with no arguments, taking nothing from the scope or the
 * parameters.
 */
package app.di2

import functions.DefinitionFunction
import services.TrackingService
import parameters.ParametersHolder
import scopes.DependencyScope

object TrackingServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return TrackingService()
    }
}
