/*
 * Builds a TabBarManager from two dependencies resolved from the scope: the AppCompatActivity,
 * passed as its context, and the CartRepository.
 */
package app.di2

import app.framework.core.CartRepository
import app.tabbar.TabBarManager
import functions.DefinitionFunction
import parameters.ParametersHolder
import androidx.appcompat.app.AppCompatActivity
import scopes.DependencyScope

object CompositeFactoryDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // Both types must be bound in the invoking scope, and the parameters are ignored.
        return TabBarManager(
            context = scope.get<AppCompatActivity>(),
            cartRepository = scope.get<CartRepository>()
        )
    }
}
