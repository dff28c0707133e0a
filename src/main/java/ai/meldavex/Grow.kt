/*
 * Defines the public entry surface of the SDK: a builder produces a Configuration, start creates
 * the shared mainManager from it, and the nested Attributes, Device, Events and Privacy objects
 * forward calls to that manager's subsystems. All of these objects read the same companion-held
 * mainManager, and most calls first check isInitialized. Calls made before start or after shutdown
 * therefore log an error and return a default instead of acting. The order is to build the
 * configuration, call start, then use the other calls. Shutdown clears the manager so that start
 * can run again.
 */
package ai.meldavex

import ai.meldavex.attribute.AttributeManager
import ai.meldavex.attribute.AttributeType
import ai.meldavex.event.EventType
import ai.meldavex.util.LocalStorage
import ai.meldavex.util.Logger
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import java.util.Date

interface Grow {
  /**
   * Type of the second argument passed to the onConsoleLog callback.
   */
  enum class Severity {
    DEBUG,
    INFO,
    WARNING,
    ERROR
  }

  /**
   * Marker type returned by build; start accepts it but requires the concrete
   * ai.meldavex.Configuration class that the builder creates.
   */
  interface Configuration

  // Setters only take effect while the SDK has not been started yet.
  class ConfigurationBuilder(internal val apiKey: String) {
    /**
     * When the SDK is already running, isNotInitialized logs an error and the value is dropped,
     * but the builder is still returned so chained calls continue.
     */
    fun setAnalyticsEnabledByDefault(isAnalyticsEnabledByDefault: Boolean) = apply {
      if (isNotInitialized()) this.isAnalyticsEnabledByDefault = isAnalyticsEnabledByDefault
    }

    fun setAppLinkDomains(value: Array<String>) = apply {
      if (isNotInitialized()) appLinkDomains = value
    }

    fun setConfigurationDomain(value: String) = apply {
      if (isNotInitialized()) configurationDomain = value
    }

    fun setIsTestModeEnabled(value: Boolean) = apply {
      if (isNotInitialized()) isTestModeEnabled = value
    }

    fun setIsVerboseEnabled(isVerboseEnabled: Boolean) = apply {
      if (isNotInitialized()) this.isVerboseEnabled = isVerboseEnabled
    }

    fun setKeepLauncherActivity(keepLauncherActivity: Boolean) = apply {
      if (isNotInitialized()) this.keepLauncherActivity = keepLauncherActivity
    }

    fun setNotificationChannelName(value: String) = apply {
      if (isNotInitialized()) notificationChannelName = value
    }

    fun setOnConsoleLog(callback: (String, Grow.Severity) -> Unit) = apply {
      if (isNotInitialized()) onConsoleLog = callback
    }

    fun setUrlProtocol(value: String) = apply {
      if (isNotInitialized()) urlProtocol = value
    }

    /**
     * Alias that routes through setKeepLauncherActivity, so the same started-SDK check applies.
     */
    fun keepLauncherActivity(keepLauncherActivity: Boolean) = apply {
      setKeepLauncherActivity(keepLauncherActivity)
    }

    /**
     * Copies the builder's current fields in constructor order; calling build again after further
     * setters creates a new Configuration holding the newer values.
     */
    fun build(): Configuration = ai.meldavex.Configuration(
      apiKey,
      configurationDomain,
      urlProtocol,
      isVerboseEnabled,
      isAnalyticsEnabledByDefault,
      appLinkDomains,
      notificationChannelName,
      isTestModeEnabled,
      keepLauncherActivity,
      onConsoleLog
    )

    /**
     * Defaults used when a setter is never called or is ignored: the https scheme, verbose off,
     * analytics on, launcher activity not kept, and null for the optional values.
     */
    private var configurationDomain: String = "config.sdk.example"
    private var urlProtocol: String = "https"
    private var isVerboseEnabled = false
    private var isAnalyticsEnabledByDefault = true
    private var appLinkDomains: Array<String>? = null
    private var notificationChannelName: String? = null
    /**
     * Nullable so that an unset value stays distinct from an explicit false.
     */
    private var isTestModeEnabled: Boolean? = null
    private var keepLauncherActivity: Boolean = false
    private var onConsoleLog: ((String, Grow.Severity) -> Unit)? = null
  }

  companion object {
    @JvmStatic
    fun start(context: Context, configuration: Grow.Configuration) {
      // A second start while a manager exists only logs an error, and the first configuration
      // stays in effect.
      if (isNotInitialized()) {
        val applicationContext = context.getApplicationContext()
        // Throws ClassCastException if the caller passes its own Grow.Configuration implementation
        // rather than one from ConfigurationBuilder.build.
        val configurationImpl = configuration as ai.meldavex.Configuration
        // The manager receives the application context, while preferences are opened from the
        // passed context under the LocalStorage name in private mode.
        val sharedPreferences =
          context.getSharedPreferences(LocalStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
        mainManager = MainManager(applicationContext, configurationImpl, sharedPreferences)
      }
    }

    fun reset() {
      if (isInitialized()) {
        // Leaves mainManager set, so isInitialized stays true afterwards, unlike shutdown.
        mainManager?.reset()
      }
    }

    fun shutdown() {
      if (isInitialized()) {
        mainManager?.shutdown()
        // Clearing the reference makes isNotInitialized true again, so start and the builder
        // setters work once more.
        mainManager = null
      }
    }

    /**
     * Logs an error on every call made while no manager exists, so each public call before start
     * leaves one log line.
     */
    internal fun isInitialized(): Boolean {
      if (mainManager == null) {
        Log.e(Logger.tag, "Grow SDK is not initialized")
        return false
      }
      return true
    }

    /**
     * Inverse check used by start and the builder setters; it logs when a manager already exists.
     */
    private fun isNotInitialized(): Boolean {
      if (mainManager != null) {
        Log.e(Logger.tag, "Grow SDK is already initialized")
        return false
      }
      return true
    }
  }

  class Attributes {
    companion object {
      @JvmStatic
      fun setBoolean(key: String, value: Boolean?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.attributeManager
          ?.saveAttributeAsync(key, value?.toString(), AttributeType.BOOLEAN)
      }

      @JvmStatic
      fun setDate(key: String, date: Date?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.attributeManager
          ?.saveAttributeAsync(
            key,
            date?.let { AttributeManager.DATE_FORMAT.format(it) },
            AttributeType.DATE
          )
      }

      @JvmStatic
      fun setNumber(key: String, number: Number?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.attributeManager
          ?.saveAttributeAsync(key, number?.toString(), AttributeType.NUMBER)
      }

      @JvmStatic
      fun setString(key: String, value: String?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.attributeManager
          ?.saveAttributeAsync(key, value, AttributeType.STRING)
      }
    }
  }

  class Device {
    companion object {
      /**
       * Reports false when the SDK is not started; the other getters fall back the same way, to
       * false, an empty id or null.
       */
      @JvmStatic
      val analyticsEnabled: Boolean
        get() {
          if (!Grow.Companion.isInitialized()) return false
          return mainManager!!.deviceInfoManager.analyticsEnabled
        }

      @JvmStatic
      val deviceId: String
        get() {
          return if (!Grow.Companion.isInitialized()) "" else mainManager!!.deviceId
        }

      @JvmStatic
      val notificationsAllowed: Boolean
        get() {
          if (!Grow.Companion.isInitialized()) return false
          return mainManager!!.deviceInfoManager.notificationsAllowed
        }

      @JvmStatic
      val userId: String?
        get() {
          if (!Grow.Companion.isInitialized()) return null
          return mainManager?.deviceInfoManager?.userId
        }

      @JvmStatic
      fun onNewIntent(intent: Intent?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.pushManager?.onNewIntent(intent)
      }

      @JvmStatic
      fun openNotificationSettingsIfNeeded() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.deviceInfoManager?.openNotificationSettingsIfNeeded()
      }

      @JvmStatic
      fun pauseInAppDisplaying() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.inAppController?.pauseDisplaying()
      }

      @JvmStatic
      fun processFirebaseMessage(message: RemoteMessage) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.pushManager?.processFirebaseMessage(message)
      }

      @JvmStatic
      fun requestNotificationAuthorization(callback: (Boolean) -> Unit) {
        if (!Grow.Companion.isInitialized()) return
        mainManager!!.requestNotificationAuthorization(callback)
      }

      @JvmStatic
      fun resumeInAppDisplaying() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.inAppController?.resumeDisplaying()
      }

      @JvmStatic
      fun setAnalyticsEnabled(enabled: Boolean) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.deviceInfoManager?.setAnalyticsEnabled(enabled)
      }

      @JvmStatic
      fun setFirebasePushToken(value: String) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.deviceInfoManager?.setFirebasePushToken(value)
      }

      @JvmStatic
      fun setUserId(userId: String?) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.deviceInfoManager?.setUserId(userId)
      }

      @JvmStatic
      fun update() {
        if (!Grow.Companion.isInitialized()) return
        mainManager!!.deviceInfoManager.setInternalInfoAsync()
      }
    }
  }

  class Events {
    /**
     * Because put returns an Event, key/value pairs can be chained before a single send.
     */
    interface Event {
      fun put(key: String, value: String): Grow.Events.Event

      fun send(): Unit
    }

    class Custom {
      companion object {
        @JvmStatic
        fun create(name: String): Grow.Events.Event {
          // Before start, an event with an empty name is returned, so callers still get an object
          // to chain on.
          if (!Grow.Companion.isInitialized()) return ai.meldavex.event.Event("", EventType.CUSTOM)
          return ai.meldavex.event.Event(name, EventType.CUSTOM)
        }

        @JvmStatic
        fun send(name: String) {
          // Shortcut for create followed by send; before start, send is called on the empty-named
          // fallback event.
          create(name).send()
        }
      }
    }

    class Location {
      companion object {
        @JvmStatic
        fun send(location: android.location.Location) {
          if (!Grow.Companion.isInitialized()) return
          mainManager?.eventManager?.sendLocation(location)
        }
      }
    }
  }

  class Privacy {
    /**
     * The three requests are forwarded as privacy events through the event manager, while the
     * tracking setting goes to the device info manager.
     */
    companion object {
      @JvmStatic
      fun requestToCollectData() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.eventManager?.sendPrivacyCollect()
      }

      @JvmStatic
      fun requestToEraseData() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.eventManager?.sendPrivacyErase()
      }

      @JvmStatic
      fun requestToRemoveAccount() {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.eventManager?.sendPrivacyRemove()
      }

      @JvmStatic
      fun setTrackingAllowed(enabled: Boolean) {
        if (!Grow.Companion.isInitialized()) return
        mainManager?.deviceInfoManager?.setTrackingAllowed(enabled)
      }
    }
  }
}
