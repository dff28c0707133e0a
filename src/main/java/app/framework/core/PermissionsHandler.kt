/*
 * Handles permission prompts one at a time in arrival order. Each request is queued, and the
 * activity is asked only when that request is the sole entry. Each answer removes the head of the
 * queue and starts the next request before the caller's handler runs. Checks for a granted
 * permission and for showing a rationale go straight to the activity.
 */
package app.framework.core

import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.controllers.PermissionController
import java.util.ArrayList

class PermissionsHandler(private val activity: MainScreenActivity.PermissionDelegate) : PermissionRepository {
    data class PermissionRequest(
        val permissions: List<String>,
        val resultHandler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit
    )
    /**
     * FIFO queue whose head is the request currently with the activity.
     */
    private val pendingRequests = ArrayList<PermissionRequest>()

    override fun requestPermissions(
        permissions: List<String>,
        resultHandler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit
    ) {
        // Once a request is answered, the next queued one is started before the caller is notified
        fun handler(current: PermissionRequest): (Map<String, PermissionController.PermissionRequestStatus>) -> Unit =
            { result: Map<String, PermissionController.PermissionRequestStatus> ->
                pendingRequests.removeFirst()
                if (pendingRequests.isNotEmpty()) {
                    val next = pendingRequests.first()
                    // Wrapping next with handler makes its answer advance the queue in turn.
                    activity.onPermissionsResult(next.permissions, handler(next))
                }
                current.resultHandler.invoke(result)
            }
        val current = PermissionRequest(permissions, resultHandler)
        pendingRequests.add(current)
        /**
         * A size of 1 means nothing else is in flight. A second call made while the first is
         * pending is only queued.
         */
        if (pendingRequests.size == 1) {
            activity.onPermissionsResult(current.permissions, handler(current))
        }
    }

    override fun hasPermission(permission: String): Boolean =
        activity.isPermissionGranted(permission)

    override fun shouldShowRationale(permission: String): Boolean =
        activity.shouldShowRationale(permission)
}
