package cc

/** The name under which the plugin access points import Koin's KoinComponent. */
typealias a_2 = org.koin.core.component.KoinComponent
