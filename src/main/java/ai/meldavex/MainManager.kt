/*
 * Builds the SDK's managers, links them to each other and reacts to app lifecycle and connectivity
 * changes. The secondary constructor creates every component. Its init block then assigns the
 * shared logger, request manager, trigger manager and other collaborators as properties, and only
 * after that starts work that needs them. App version, last background time and a pending
 * app-launched flag are kept in SharedPreferences and decide which install, update and launch
 * events are sent. The launched flag must be computed before saveApplicationState overwrites the
 * stored version and clears the crash flag.
 */
package ai.meldavex

import ai.meldavex.attribute.AttributeManager
import ai.meldavex.campaign.CampaignManager
import ai.meldavex.campaign.LocalTriggerManager
import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.device.RequestNotificationAuthorizationActivity
import ai.meldavex.event.CampaignEventManager
import ai.meldavex.event.EventManager
import ai.meldavex.inapp.InAppController
import ai.meldavex.inapp.InAppDisplayer
import ai.meldavex.network.RequestManager
import ai.meldavex.network.RequestSender
import ai.meldavex.push.PushManager
import ai.meldavex.util.ActivityLifecycleMonitor
import ai.meldavex.util.BlacklistManager
import ai.meldavex.util.CrashHandler
import ai.meldavex.util.Logger
import ai.meldavex.util.NetworkStateMonitor
import ai.meldavex.util.getAppVersion
import ai.meldavex.util.sha256

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

import java.util.Date
import java.util.Locale

/**
 * Receives each collaborator ready-made and registers itself as both a foreground listener and a
 * network listener, so the two overrides below drive most of the ongoing work.
 */
class MainManager(val context: Context,
                  val logger: Logger,
                  val configuration: Configuration,
                  val pushManager: PushManager,
                  val deviceInfoManager: DeviceInfoManager,
                  val eventManager: EventManager,
                  val campaignEventManager: CampaignEventManager,
                  val attributeManager: AttributeManager,
                  val inAppController: InAppController,
                  private val campaignManager: CampaignManager,
                  internal val localTriggerManager: LocalTriggerManager,
                  private val blacklistManager: BlacklistManager,
                  val requestManager: RequestManager,
                  private val activityLifecycleMonitor: ActivityLifecycleMonitor,
                  val networkStateMonitor: NetworkStateMonitor,
                  private val sharedPreferences: SharedPreferences,
                  private val crashHandler: CrashHandler) : ActivityLifecycleMonitor.ForegroundListener,
    NetworkStateMonitor.Listener {

    companion object {
        /**
         * Caps the cached id: only the first 36 characters of the hash string are kept, and
         * shorter strings are kept whole.
         */
        private const val MAX_DEVICE_ID_SIZE = 36

        /**
         * Absence of this key marks a first run; its value is compared with the current version to
         * detect updates.
         */
        private const val KEY_APP_VERSION = "appVersion"
        /**
         * Epoch milliseconds written when the app goes to the background, read to decide whether a
         * new launch should be reported.
         */
        private const val KEY_LAST_BACKGROUNDED_TIME = "lastBackgroundedTime"
        /**
         * Written once per process start and cleared after the app-launched event it requests is
         * sent.
         */
        private const val KEY_SHOULD_SEND_APP_LAUNCHED_EVENT = "shouldSendAppLaunched"

        // Derives a stable id from the Android ID and package name and caches it in the preferences
        private fun getDeviceId(preferences: SharedPreferences, context: Context): String {
            // Computes the id only when none is cached, so later calls return the stored value;
            // after reset() clears preferences, it is recomputed from the same inputs.
            if (!preferences.contains(RequestManager.KEY_DEVICE_ID)) {
                val deviceId = sha256(
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    ) + context.packageName
                ).take(MAX_DEVICE_ID_SIZE)

                // apply() writes to disk in the background but updates the in-memory map at once,
                // so the read below already sees the new id.
                preferences.edit().putString(RequestManager.KEY_DEVICE_ID, deviceId).apply()
            }

            return preferences.getString(RequestManager.KEY_DEVICE_ID, null) ?: "UNKNOWN_DEVICE_ID"
        }
    }

    /**
     * Builds the default component graph. getDeviceId lives in the companion object so it can run
     * inside this argument list, before the instance exists.
     */
    constructor(context: Context,
                configuration: Configuration,
                sharedPreferences: SharedPreferences) : this(
        context,
        Logger(
            context,
            configuration.isVerboseEnabled,
            configuration
        ),
        configuration,
        PushManager(configuration, context = context),
        DeviceInfoManager(configuration,context),
        EventManager(context = context),
        CampaignEventManager(context = context),
        AttributeManager(sharedPreferences = sharedPreferences, context = context),
        InAppController(InAppDisplayer(context = context), sharedPreferences, context = context),
        CampaignManager(context = context, sharedPreferences = sharedPreferences),
        LocalTriggerManager(
            sharedPreferences,
            context,
            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        ),
        BlacklistManager(context = context),
        RequestManager(
            configuration,
            sharedPreferences,
            requestSender = RequestSender(deviceId = getDeviceId(sharedPreferences,context), apiKey = configuration.apiKey,
                sdkVersion = "1.3.1", appVersion = context.getAppVersion(),
                packageName = context.packageName, context = context),
            context = context
        ),
        ActivityLifecycleMonitor(context),
        NetworkStateMonitor(context),
        sharedPreferences,
        CrashHandler()
    ) {
        logger.i(
            """
            
            -----------------------------------------------------
            Grow SDK v1.3.1
            Package name: ${context.packageName}
            Device id: ${getDeviceId(sharedPreferences,context)}
            -----------------------------------------------------
            [App Configuration]
            API Key: ${configuration.apiKey}
            Is Verbose Enabled: ${configuration.isVerboseEnabled}
            App Link Domains: ${configuration.appLinkDomains}
            Is Analytics Enabled By Default: ${configuration.isAnalyticsEnabledByDefault}
            -----------------------------------------------------
        """.trimIndent()
        )
        logger.d(
            """
            
            -----------------------------------------------------
            Url Protocol: ${configuration.urlProtocol}
            Configuration Domain: ${configuration.configurationDomain}
            Test Mode Active: ${configuration.isTestModeEnabled}
            App Version: ${context.getAppVersion()}
            OS Version: ${Build.VERSION.RELEASE}
            Type: ${deviceInfoManager.type}
            Model: ${Build.MODEL}
            Language: ${Locale.getDefault().isO3Language}
            TimeZone: ${deviceInfoManager.timeZoneId}
            -----------------------------------------------------
        """.trimIndent()
        )
        // Network and lifecycle listeners are registered before the wiring below, so a callback
        // arriving early may find collaborators not yet assigned.
        networkStateMonitor.logger = logger
        networkStateMonitor.addListener(this)
        val notificationChannelName = configuration.notificationChannelName
        // Falls back to the app's visible label when the configuration gives no channel name.
        pushManager.createNotificationChannel(
            context,
            notificationChannelName ?: context.applicationInfo.loadLabel(context.packageManager)
                .toString()
        )
        activityLifecycleMonitor.addActivityListener(pushManager)
        activityLifecycleMonitor.addForegroundListener(this)

        // Collaborators are injected as properties, so these assignments have to precede any call
        // that uses them, such as requestManager.initialize and localTriggerManager.update further
        // down.
        campaignManager.logger = logger
        campaignManager.requestManager = requestManager

        deviceInfoManager.logger = logger
        deviceInfoManager.requestManager = requestManager
        deviceInfoManager.localTriggerManager = localTriggerManager

        attributeManager.logger = logger
        attributeManager.requestManager = requestManager
        attributeManager.deviceInfoManager = deviceInfoManager
        attributeManager.blacklistManager = blacklistManager
        attributeManager.localTriggerManager = localTriggerManager

        eventManager.logger = logger
        eventManager.requestManager = requestManager
        eventManager.deviceInfoManager = deviceInfoManager
        eventManager.blacklistManager = blacklistManager
        eventManager.localTriggerManager = localTriggerManager

        campaignEventManager.logger = logger
        campaignEventManager.requestManager = requestManager
        campaignEventManager.deviceInfoManager = deviceInfoManager
        campaignEventManager.blacklistManager = blacklistManager
        campaignEventManager.localTriggerManager = localTriggerManager

        requestManager.logger = logger
        requestManager.networkStateMonitor = networkStateMonitor
        requestManager.blacklistManager = blacklistManager
        // A null error message means initialization succeeded; only then are queued attributes and
        // events scheduled for sending.
        requestManager.initialize { errorMessage ->
            if (errorMessage != null) {
                logger.e("SDK initialization error: $errorMessage")
            } else {
                attributeManager.scheduleSendAttributesAsync()
                eventManager.scheduleSendEventsAsync()
            }
        }

        crashHandler.eventManager = eventManager
        crashHandler.deviceInfoManager = deviceInfoManager

        inAppController.logger = logger
        inAppController.localTriggerManager = localTriggerManager
        inAppController.campaignManager = campaignManager
        inAppController.requestManager = requestManager
        inAppController.eventManager = campaignEventManager
        inAppController.networkStateMonitor = networkStateMonitor
        // Runs after its logger, campaign, request, event and network dependencies have been
        // assigned just above.
        inAppController.checkCampaignDismissed()

        pushManager.logger = logger
        pushManager.inAppController = inAppController
        pushManager.eventManager = campaignEventManager
        pushManager.deviceInfoManager = deviceInfoManager
        pushManager.localTriggerManager = localTriggerManager
        pushManager.campaignManager = campaignManager

        localTriggerManager.logger = logger
        localTriggerManager.campaignManager = campaignManager
        localTriggerManager.eventManager = campaignEventManager
        localTriggerManager.inAppController = inAppController
        localTriggerManager.pushManager = pushManager

        // Called only after every dependency of the trigger manager has been set.
        localTriggerManager.update(false)

        // Must run before the install or update event is saved and before saveApplicationState.
        // Example: stored "1.0", current "1.1" gives updated = true, so the flag is true; the
        // version is then stored as "1.1", so the next start sees no update.
        setShouldSendAppLaunchedEvent()
        // Install and update are exclusive: a missing version key means install, and the update
        // check is skipped.
        if (shouldSendApplicationInstalled()) {
            eventManager.saveApplicationInstalled()
        } else if (shouldSendApplicationUpdated()) {
            eventManager.saveApplicationUpdated()
        }
        // Records the current version and clears the crash flag, so neither triggers another
        // launched event on the next start.
        saveApplicationState()
        pushManager.redisplayPersistedMessagesAsync()
    }

    /**
     * Builds a separate sender with the same device id, API key, versions and package as the
     * default one, plus the logger and network monitor.
     */
    internal fun createQaDeviceRegistrationRequestSender(): RequestSender {
        return RequestSender(
            2000L, 3, logger = logger,
            deviceId = getDeviceId(sharedPreferences,context), apiKey = configuration.apiKey, sdkVersion = "1.3.1",
            appVersion = context.getAppVersion(), packageName = context.packageName, context = context,
            networkStateMonitor = networkStateMonitor
        )
    }

    /**
     * Holds at most one pending authorization request; non-null means a request is in flight.
     */
    private var requestNotificationAuthorizationCallback: ((isNotificationAuthorized: Boolean) -> Unit)? = null

    /**
     * Reads through getDeviceId each time, so it reflects a recomputed id after reset().
     */
    val deviceId: String get() = getDeviceId(sharedPreferences,context)

    /**
     * The timeout is in seconds and is scaled to milliseconds. Example: timeout 1800, backgrounded
     * at T, foregrounded at T + 1,900,000 ms, and 1,900,000 > 1,800,000 gives true. With no stored
     * timestamp the result is false.
     */
    private val isAppLaunchedTimeoutExpired: Boolean get() {
        return sharedPreferences.contains(KEY_LAST_BACKGROUNDED_TIME) &&
                Date().time - sharedPreferences.getLong(KEY_LAST_BACKGROUNDED_TIME, 0) > (requestManager.getAppLaunchTimeOut() * 1000L)
    }

    fun hasRequestNotificationAuthorizationCallback(): Boolean {
        return requestNotificationAuthorizationCallback != null
    }

    /**
     * Clears the callback after invoking it so a later request is accepted; with no pending
     * callback this does nothing.
     */
    fun invokeRequestNotificationAuthorizationCallback(isNotificationAuthorized: Boolean) {
        requestNotificationAuthorizationCallback?.invoke(isNotificationAuthorized)
        requestNotificationAuthorizationCallback = null
    }

    private fun resetLastBackgroundedTime() {
        sharedPreferences.edit().remove(KEY_LAST_BACKGROUNDED_TIME).apply()
    }

    private fun resetShouldSendAppLaunchedEvent() {
        sharedPreferences.edit().remove(KEY_SHOULD_SEND_APP_LAUNCHED_EVENT).apply()
    }

    private fun saveApplicationState() {
        sharedPreferences.edit().putString(KEY_APP_VERSION, context.getAppVersion()).apply()
        deviceInfoManager.resetHasCrashed()
    }

    private fun setLastBackgroundedTime() {
        sharedPreferences.edit().putLong(KEY_LAST_BACKGROUNDED_TIME, Date().time).apply()
    }

    /**
     * True on first run, after an update, or after a recorded crash; the result is persisted so
     * the foreground handler can act on it later.
     */
    private fun setShouldSendAppLaunchedEvent() {
        val shouldSend = shouldSendApplicationInstalled() || shouldSendApplicationUpdated() ||
            deviceInfoManager.hasCrashed()
        sharedPreferences.edit().putBoolean(KEY_SHOULD_SEND_APP_LAUNCHED_EVENT, shouldSend).apply()
    }

    /**
     * On reconnect, queued events, attributes and device info are flushed and campaigns are
     * reloaded. Pending in-app messages and triggers are re-evaluated only once that refresh
     * completes. Losing the connection triggers nothing.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            eventManager.scheduleSendEventsAsync()
            attributeManager.scheduleSendAttributesAsync()
            deviceInfoManager.scheduleSendInfoAsync()
            campaignManager.refreshCampaignsFromServer {
                inAppController.displayPendingMessageIfNeeded()
                localTriggerManager.update()
            }
        }
    }

    /**
     * The app-launched event is sent at most once per foreground transition: first for the startup
     * flag, otherwise when the background timeout has expired.
     */
    override fun onForegroundStateChanged(isForeground: Boolean) {
        inAppController.setApplicationActive(isForeground)
        pushManager.applicationActive = isForeground
        if (isForeground) {
            if (shouldSendAppLaunchedEvent()) {
                resetShouldSendAppLaunchedEvent()
                eventManager.sendApplicationLaunched()
            } else if (isAppLaunchedTimeoutExpired) {
                // Clearing the timestamp stops a second launched event until the app is
                // backgrounded again.
                resetLastBackgroundedTime()
                eventManager.sendApplicationLaunched()
            }
            eventManager.sendApplicationForegrounded()
            // Once campaigns refresh, pending in-app messages are shown, triggers are re-evaluated
            // and internal device info is updated.
            campaignManager.refreshCampaignsFromServer {
                inAppController.displayPendingMessageIfNeeded()
                localTriggerManager.update()
                deviceInfoManager.setInternalInfoAsync()
            }
        } else {
            eventManager.sendApplicationBackgrounded()
            // Stored after the backgrounded event so the next foreground can measure elapsed time.
            setLastBackgroundedTime()
        }
    }

    private fun shouldSendAppLaunchedEvent(): Boolean {
        return sharedPreferences.getBoolean(KEY_SHOULD_SEND_APP_LAUNCHED_EVENT, false)
    }

    /**
     * Also true again after reset(), because clearing preferences removes the stored version.
     */
    private fun shouldSendApplicationInstalled(): Boolean {
        return !sharedPreferences.contains(KEY_APP_VERSION)
    }

    /**
     * Example: stored "2.0" and current "2.1" gives true; a missing key gives false, since that
     * case counts as an install.
     */
    private fun shouldSendApplicationUpdated(): Boolean {
        val savedAppVersion = sharedPreferences.getString(KEY_APP_VERSION, null)
        return savedAppVersion != null && savedAppVersion != context.getAppVersion()
    }

    /**
     * A second request while one is pending is answered at once with the current permission state,
     * and the first callback is kept.
     */
    fun requestNotificationAuthorization(callback: (isNotificationAuthorized: Boolean) -> Unit) {
        if (hasRequestNotificationAuthorizationCallback()) {
            logger.e("A notification authorization request is already pending")
            callback(deviceInfoManager.notificationsAllowed)
        } else {
            requestNotificationAuthorizationCallback = callback
            // With no current activity, the callback is invoked and cleared at once with the
            // current permission state.
            activityLifecycleMonitor.currentActivity?.let { currentActivity ->
                val intent = Intent(currentActivity, RequestNotificationAuthorizationActivity::class.java).apply {
                    // SINGLE_TOP reuses the authorization activity if it is already on top instead
                    // of stacking another copy.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                currentActivity.startActivity(intent)
            } ?: invokeRequestNotificationAuthorizationCallback(deviceInfoManager.notificationsAllowed)
        }
    }

    /**
     * Clears every stored preference, including the cached device id, stored version and launch
     * flags, so the next start behaves like a fresh install.
     */
    fun reset() {
        campaignManager.clearCache()
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Stops every component; network and lifecycle monitors go first so no further callbacks reach
     * this instance during teardown.
     */
    fun shutdown() {
        networkStateMonitor.shutdown()
        activityLifecycleMonitor.shutdown()
        deviceInfoManager.shutdown()
        attributeManager.shutdown()
        eventManager.shutdown()
        campaignEventManager.shutdown()
        requestManager.shutdown()
        crashHandler.shutdown()
        inAppController.shutdown()
        pushManager.shutdown()
        localTriggerManager.shutdown()
        campaignManager.shutdown()
    }
}
