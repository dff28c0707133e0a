package app.logging

/** The same log under the name some app classes import. */
typealias ConfigLogger = logging.ConfigLogger
