/*
 * Shows the system POST_NOTIFICATIONS prompt for an SDK caller and reports the result back.
 * onCreate finishes at once unless the SDK is initialized and a callback is registered. Otherwise
 * it registers a RequestPermission launcher and launches it only when savedInstanceState is null,
 * so a recreated activity does not prompt twice. The result passes through
 * PermissionResultCallback to onPermissionResult, which updates device info, invokes the stored
 * callback and finishes the activity.
 */
package ai.meldavex.device

import ai.meldavex.Grow
import ai.meldavex.mainManager

import android.Manifest
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class RequestNotificationAuthorizationActivity : ComponentActivity() {

    /**
     * Stays null when finishIfNeeded ends the activity before registration, which is why onDestroy
     * uses a safe call.
     */
    private var requestNotificationPermission: ActivityResultLauncher<String>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (finishIfNeeded()) {
            return
        }

        requestNotificationPermission = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            PermissionResultCallback(this)
        )

        if (savedInstanceState == null) {
            mainManager!!.logger.d("Requesting to display the POST_NOTIFICATIONS permission prompt")
            requestNotificationPermission?.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    public override fun onDestroy() {
        requestNotificationPermission?.unregister()
        super.onDestroy()
    }

    /**
     * @return true if the activity is finishing
     */
    private fun finishIfNeeded(): Boolean {
        // The || short-circuits, so mainManager!! is only dereferenced once Grow reports it is
        // initialized.
        if (!Grow.isInitialized() || !mainManager!!.hasRequestNotificationAuthorizationCallback()) {
            finish()
            return true
        }
        return false
    }

    companion object {

        /**
         * Lives in the companion and receives the activity explicitly from
         * PermissionResultCallback.
         */
        private fun onPermissionResult(activity: RequestNotificationAuthorizationActivity, granted: Boolean) {
            mainManager!!.logger.d("Received POST_NOTIFICATIONS permission response: $granted")

            mainManager!!.deviceInfoManager.setInternalInfoAsync()
            mainManager!!.deviceInfoManager.updateNotificationPermissionStatusFromPermissionRequestAsync(granted)

            // The callback receives the SDK's notificationsAllowed value, not the raw granted flag
            // from the prompt, so the two can differ.
            val notificationsAllowed = activity.areGrowNotificationsAllowed()
            mainManager!!.logger.d("Calling requestNotificationsAuthorization() callback with Grow SDK notifications status: $notificationsAllowed")
            mainManager!!.invokeRequestNotificationAuthorizationCallback(notificationsAllowed)

            activity.finish()
        }
    }

    private fun areGrowNotificationsAllowed(): Boolean = mainManager!!.deviceInfoManager.notificationsAllowed

    private class PermissionResultCallback(private val activity: RequestNotificationAuthorizationActivity) : ActivityResultCallback<Boolean> {

        override fun onActivityResult(result: Boolean) = onPermissionResult(activity, result)

    }
}
