package functions

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** A Koin definition body, as the app/di2 objects implement it. */
typealias DefinitionFunction = (Scope, ParametersHolder) -> Any
