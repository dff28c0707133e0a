package ai.meldavex.mobile.framework

import app.di2.ActivityPermissionDelegate
import app.di2.AppModules
import app.di2.permissionsHandler as sharedPermissionsHandler

/** The activity's view of the shared permission delegate (the same instance as in app.di2). */
internal val AppModules.permissionsHandler: ActivityPermissionDelegate
    get() = sharedPermissionsHandler
