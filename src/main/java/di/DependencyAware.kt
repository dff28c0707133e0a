package di

/** A class that resolves its dependencies from the app's Koin container. */
typealias DependencyAware = org.koin.core.component.KoinComponent
