/*
 * Decides when to ask for the notification permission, and asks for it.
 * requestNotificationPermissionIfNeeded relies on shouldRequestNotificationsPermission. That check
 * advances a counter stored in PermissionsPreferences and wraps it back to zero at the maximum, so
 * a prompt is offered only when the counter reads zero. When a prompt is offered, a non-cancelable
 * rationale dialog appears, and only its accept button starts the system permission request.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.permissions

import ai.meldavex.mobile.framework.baseapp.R
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class PermissionController(
    private val activity: AppCompatActivity,
) {
    private val preferences: PermissionsPreferences by lazy { PermissionsPreferences.from(activity) }

    companion object {
        const val PERMISSION_REQUEST_CODE = 5132118
    }

    /**
     * Each call advances the stored counter through the check below, even when no dialog ends up
     * shown.
     */
    fun requestNotificationPermissionIfNeeded() {
        if (shouldRequestNotificationsPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.notification_permission_title))
                    .setMessage(activity.getString(R.string.notification_rationale))
                    .setNegativeButton(activity.getString(R.string.deny), null)
                    .setPositiveButton(activity.getString(R.string.accept)) { di, which -> onRationaleConfirmed(this, di, which) }
                    .setCancelable(false)
                    .create()
                    .show()
        }
    }

    /**
     * The system reports the user's choice through the activity's permission-result callback,
     * tagged with PERMISSION_REQUEST_CODE.
     */
    private fun onRationaleConfirmed(controller: PermissionController, di: DialogInterface, which: Int) {
        controller.activity.requestPermissions(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            PERMISSION_REQUEST_CODE
        )
    }

    private fun dropSessionCountIfNecessary() {
        if (preferences.sessionCount >= PermissionsPreferences.MAX_SESSIONS_COUNT) {
            preferences.sessionCount = PermissionsPreferences.DEFAULT_SESSIONS_COUNT
        }
    }

    /**
     * Example: with a stored 0 and the permission missing, this returns true and stores 1. A
     * stored 49 becomes 50, which is reset to 0, so the next call can prompt again. Below Android
     * 13 the counter is not incremented and the result is false.
     */
    fun shouldRequestNotificationsPermission(): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionGranted = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PERMISSION_GRANTED
            val sessionCount = preferences.sessionCount.also {
                preferences.sessionCount = it + 1
            }
            result = sessionCount == PermissionsPreferences.DEFAULT_SESSIONS_COUNT && !permissionGranted
        }

        dropSessionCountIfNecessary()
        return result
    }
}
