package defaults

/** The features every section has: none so far. */
val DefaultFeatureList: List<Nothing> = emptyList()
