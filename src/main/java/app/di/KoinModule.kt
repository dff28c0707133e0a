package app.di

import container.DependencyContainer
import definition.BeanDefinition
import definition.DefinitionRegistry
import scope.DependencyScope
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class KoinModule(_koin: DependencyContainer) {
    val definitionSet = HashSet<BeanDefinition>()

    /**
     * The scope is built from the shared companion registry, so every KoinModule instance
     * registers into the same definitions.
     */
    val moduleInstance = DependencyScope(
        definitions,
        _koin
    )

    init {
        // The scope map only exists while the constructor runs
        val scopes = ConcurrentHashMap<Any, DependencyScope>()
        definitionSet.add(moduleInstance.definition)
        scopes[moduleInstance.scopeId] = moduleInstance
    }

    companion object {
        val definitions = DefinitionRegistry()
    }
}
