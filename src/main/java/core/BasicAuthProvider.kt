package core

import app.config.ConfigEnvironment
import app.framework.core.ListenerHolder

/** The config's basic-auth credentials (`environment`), held by SyncManager. */
typealias BasicAuthProvider = ListenerHolder

fun ListenerHolder.hasCredentials(): Boolean = has()

fun ListenerHolder.credentials(): ConfigEnvironment = get()
