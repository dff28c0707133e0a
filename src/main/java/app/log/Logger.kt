package app.log

/** The same log under the name the presenter and sections import. */
typealias Logger = logging.Logger
