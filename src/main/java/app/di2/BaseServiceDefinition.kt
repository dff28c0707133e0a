/*
 * Returns a new DownloadAndFileChooserDelegate on each call, reading nothing from the scope or the
 * parameters.
 */
package app.di2

import app.framework.core.DownloadAndFileChooserDelegate
import functions.DefinitionFunction
import parameters.ParametersHolder
import scopes.DependencyScope

object BaseServiceDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        return DownloadAndFileChooserDelegate()
    }
}
