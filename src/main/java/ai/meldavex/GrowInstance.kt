package ai.meldavex

/**
 * The running SDK: set by Grow.start, cleared by Grow.shutdown; null while the SDK is not started.
 */
internal var mainManager: MainManager? = null
