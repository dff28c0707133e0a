package app.util

/** The same helpers under the name some app classes import. */
typealias CollectionUtils = util.CollectionUtils
