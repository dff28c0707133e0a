/*
 * Keeps the device's settings in a DefaultsManager backed by shared preferences and reports them
 * as a DeviceInfo through the request manager whenever one changes. The setters write to
 * defaultsManager on the caller's thread, then setInternalInfoAsync queues a read of the
 * notification switch and a send on a private handler thread. sendInfo builds the DeviceInfo there
 * and marks a send pending, and the request's callback is posted back to the same thread to clear
 * that mark on success. scheduleSendInfoAsync resends only while the mark is set, and shutdown
 * clears the collaborators and quits the thread's looper.
 */
package ai.meldavex.device

import ai.meldavex.Configuration
import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.network.RequestManager
import ai.meldavex.util.LocalStorage
import ai.meldavex.util.Logger
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds the device's settings (analytics, user id, push token, tracking, crash flag) in
 * [defaultsManager] and sends them as the device info whenever one changes. Sending runs on its
 * own thread; a send that fails is sent again by [scheduleSendInfoAsync].
 */
class DeviceInfoManager(
    configuration: Configuration,
    private val context: Context
) {
    var logger: Logger? = null
    /**
     * While this is null, sendInfo returns at once without setting isSendPending, so changes made
     * before it is assigned are stored but not sent until a later send.
     */
    internal var requestManager: RequestManager? = null
    var localTriggerManager: LocalTriggerManager? = null

    val defaultsManager = DefaultsManager(
        configuration.isAnalyticsEnabledByDefault,
        context.getSharedPreferences(LocalStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
    )

    /**
     * Every post in this class runs on this one thread, so sendInfo and isSendPending are only
     * touched here; the thread starts at construction and ends in shutdown.
     */
    private val handler = Handler(HandlerThread("GrowDeviceInfoThread").apply { start() }.looper)

    /**
     * Set when the last device info could not be sent, so that it is sent when the network returns.
     */
    private var isSendPending = false

    var analyticsEnabled: Boolean
        get() = defaultsManager.analyticsEnabled
        /**
         * Renamed for the JVM so that the property's setter does not clash with the
         * setAnalyticsEnabled function of the same signature.
         */
        @JvmName("assignAnalyticsEnabled") set(value) = setAnalyticsEnabled(value)

    /**
     * The system's switch for this app's notifications.
     */
    val notificationsAllowed: Boolean
        get() = NotificationManagerCompat.from(context).areNotificationsEnabled()

    val userId: String?
        get() = defaultsManager.userId

    /**
     * For example, a smallest width of 600 dp or more gives "tablet", and 411 dp gives "phone".
     */
    val type: String
        get() = if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    val timeZoneId: String
        get() = TimeZone.getDefault().id

    val applicationName: String
        get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun setAnalyticsEnabled(enabled: Boolean) {
        defaultsManager.analyticsEnabled = enabled
        setInternalInfoAsync()
    }

    fun setUserId(userId: String?) {
        // Setting the same id again (null included) returns without a send or a trigger update.
        if (userId == defaultsManager.userId) return
        defaultsManager.userId = userId
        // The logged mark is written only the first time a given id is set.
        if (userId != null && !defaultsManager.doesUserHasBeenLogged(userId)) {
            defaultsManager.setUserHasBeenLogged(userId)
        }
        setInternalInfoAsync()
        // The trigger update runs at once on the caller's thread, while the send is only queued.
        localTriggerManager?.update()
    }

    fun setFirebasePushToken(token: String) {
        defaultsManager.pushToken = token
        setInternalInfoAsync()
    }

    fun setTrackingAllowed(allowed: Boolean) {
        defaultsManager.trackingAllowed = allowed
        setInternalInfoAsync()
    }

    fun openNotificationSettingsIfNeeded() {
        if (notificationsAllowed) return
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Reads the notification switch and sends the device info.
     */
    fun setInternalInfoAsync() {
        handler.post {
            // The switch is read again on every send, so a change made in the system settings goes
            // out with the next setter's send.
            defaultsManager.notificationsEnabled = notificationsAllowed
            sendInfo()
        }
    }

    /**
     * Sends the device info again if the last one was not sent.
     */
    fun scheduleSendInfoAsync() {
        // Does nothing when no send has been tried or the last one succeeded.
        handler.post { if (isSendPending) sendInfo() }
    }

    fun updateNotificationPermissionStatusFromPermissionRequestAsync(granted: Boolean) {
        handler.post {
            defaultsManager.postNotificationsPermissionHasAlreadyBeenRequested = true
            // Sends only when the granted result differs from the stored value; the requested flag
            // is recorded either way.
            if (defaultsManager.notificationsEnabled != granted) {
                defaultsManager.notificationsEnabled = granted
                sendInfo()
            }
        }
    }

    fun hasCrashed(): Boolean = defaultsManager.hasCrashed

    fun setHasCrashed() = defaultsManager.setHasCrashed(true)

    fun resetHasCrashed() = defaultsManager.setHasCrashed(false)

    fun shutdown() {
        // Runs ahead of any queued sends, and removeCallbacksAndMessages drops the rest; a request
        // callback that arrives afterwards posts to a quit looper and is not run.
        handler.postAtFrontOfQueue {
            requestManager = null
            localTriggerManager = null
            logger = null
            handler.removeCallbacksAndMessages(null)
            handler.looper.quit()
        }
    }

    private fun buildDeviceInfo(): DeviceInfo {
        val pushToken = defaultsManager.pushToken
        return DeviceInfo(
            type = type,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            analyticsEnabled = defaultsManager.analyticsEnabled,
            notificationsEnabled = defaultsManager.notificationsEnabled,
            pushToken = pushToken,
            pushType = if (pushToken != null) PushType.FIREBASE else null,
            osVersion = Build.VERSION.RELEASE,
            language = Locale.getDefault().isO3Language,
            timeZone = TimeZone.getDefault().getOffset(Date().time),
            timeZoneId = timeZoneId,
            userId = defaultsManager.userId,
            trackingAllowed = defaultsManager.trackingAllowed,
        )
    }

    /**
     * Runs on the handler thread.
     */
    private fun sendInfo() {
        val requestManager = requestManager ?: return
        val deviceInfo = buildDeviceInfo()
        // Set before the request, so a failure leaves it set for scheduleSendInfoAsync to retry.
        isSendPending = true
        requestManager.sendDeviceInfoAsync(deviceInfo) { sent, error ->
            handler.post {
                // A null result counts as a failure, like false.
                if (sent == true) {
                    isSendPending = false
                    logger?.d("Device info sent")
                } else {
                    logger?.e("Unable to send device info: $error")
                }
            }
        }
    }
}
