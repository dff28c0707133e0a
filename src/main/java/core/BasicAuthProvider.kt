package core

import app.config.ConfigEnvironment
import app.framework.core.BasicAuthHolder

/** The config's basic-auth credentials (`environment`), held by BasicAuthHolderImpl. */
typealias BasicAuthProvider = BasicAuthHolder

/**
 * These are renames of has() and get(); credentials() is typed non-null.
 */
fun BasicAuthHolder.hasCredentials(): Boolean = has()

fun BasicAuthHolder.credentials(): ConfigEnvironment = get()
