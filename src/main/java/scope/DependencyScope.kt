package scope

/** The name under which some callers import Koin's Scope. */
typealias DependencyScope = org.koin.core.scope.Scope
