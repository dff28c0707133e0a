package vc

/** The app's debug log under another name. */
typealias ConfigLogger = logging.ConfigLogger
