package scopes

/** The name under which the Koin definitions import Koin's Scope. */
typealias DependencyScope = org.koin.core.scope.Scope
