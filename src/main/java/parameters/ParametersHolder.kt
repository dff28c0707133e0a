package parameters

/** The name under which the Koin definitions import Koin's ParametersHolder. */
typealias ParametersHolder = org.koin.core.parameter.ParametersHolder
