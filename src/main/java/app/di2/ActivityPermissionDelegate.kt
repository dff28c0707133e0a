package app.di2

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.controllers.PermissionController

/**
 * The PermissionDelegate that outlives the activity: PermissionsHandler asks it, and it forwards to
 * the activity currently set as [delegate]. With no activity, requests are answered as denied.
 */
class ActivityPermissionDelegate : MainScreenActivity.PermissionDelegate {
    /**
     * Null means no activity: requests are denied and both checks answer false.
     */
    var delegate: MainScreenActivity.PermissionDelegate? = null

    override fun onPermissionsResult(
        permissions: List<String>,
        handler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit,
    ) {
        // Without a delegate the handler is still called once, with every requested permission
        // mapped to DENIED. An empty list gives an empty map.
        delegate?.onPermissionsResult(permissions, handler)
            ?: handler(permissions.associateWith { PermissionController.PermissionRequestStatus.DENIED })
    }

    /**
     * With no activity a permission counts as not granted, and no rationale is shown.
     */
    override fun isPermissionGranted(permission: String): Boolean =
        delegate?.isPermissionGranted(permission) ?: false

    override fun shouldShowRationale(permission: String): Boolean =
        delegate?.shouldShowRationale(permission) ?: false
}

/**
 * One instance for the whole process, so it outlives any one activity; permissionsHandler always
 * returns it.
 */
private val sharedPermissionDelegate = ActivityPermissionDelegate()

/** The one activity-facing permission delegate (AppModules may declare it as a member instead). */
val AppModules.permissionsHandler: ActivityPermissionDelegate
    get() = sharedPermissionDelegate
