package app.di2

import functions.DefinitionFunction
import parameters.ParametersHolder
import app.section.factory.SectionFactory
import androidx.appcompat.app.AppCompatActivity
import scopes.DependencyScope
import app.injection.DetailRepository
import app.injection.ListRepository

/**
 * Builds a SectionFactory from the host activity and both repositories resolved from the scope.
 */
object DependentFactoryDefinition : DefinitionFunction {
    override fun invoke(scope: DependencyScope, params: ParametersHolder): Any {
        // All three dependencies must be bound, or resolution fails before the factory exists.
        return SectionFactory(
            eventBus = scope.get<AppCompatActivity>(),
            listRepository = scope.get<ListRepository>(),
            detailRepository = scope.get<DetailRepository>()
        )
    }
}
