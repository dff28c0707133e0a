package bc

/** The name under which the plugin access points import Koin's container. */
typealias b_2 = org.koin.core.Koin
