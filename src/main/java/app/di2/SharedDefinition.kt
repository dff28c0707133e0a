/*
 * Returns a new ImageLoader on each call, using neither the scope nor the parameters.
 */
package app.di2

import images.ImageLoader
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object SharedDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return ImageLoader()
    }
}
