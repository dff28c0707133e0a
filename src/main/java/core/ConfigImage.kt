package core

/** The name under which BryjApplication imports the config repository's creds-provider side. */
typealias ConfigImage = app.framework.core.ConfigImage
