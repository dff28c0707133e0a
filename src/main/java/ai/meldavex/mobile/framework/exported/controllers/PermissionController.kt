/*
 * Exposes the repository's rationale check and turns its callback-based permission request into a
 * suspend call that returns a status for each permission.
 */
package ai.meldavex.mobile.framework.exported.controllers

import app.framework.core.PermissionRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

public class PermissionController(
   private val permissionRepository: PermissionRepository
) {
   public fun isRationaleRequired(permission: String): Boolean {
      return permissionRepository.shouldShowRationale(permission)
   }

   /**
    * The caller stays suspended until the repository invokes the callback, and the map it passes
    * is returned as is; a second callback would make resume throw.
    */
   public suspend fun requestPermission(
      permissions: List<String>
   ): Map<String, PermissionRequestStatus> = suspendCoroutine { continuation ->
      permissionRepository.requestPermissions(permissions) { result ->
         continuation.resume(result)
      }
   }

   public enum class PermissionRequestStatus { GRANTED, DENIED }
}
