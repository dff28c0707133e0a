package ai.meldavex.mobile.framework.configv4.model

/**
 * Sealed, so every action subtype is known at compile time and a when over it can be exhaustive.
 */
sealed class ConfigV4Action {

}
