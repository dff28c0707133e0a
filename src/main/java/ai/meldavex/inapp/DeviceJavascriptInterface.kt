/*
 * Bridges in-app message JavaScript to device settings: each @JavascriptInterface method reads,
 * writes or calls through to the injected DeviceInfoManager, and @Keep keeps the methods callable
 * by name from the page.
 */
package ai.meldavex.inapp

import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.util.Logger
import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
class DeviceJavascriptInterface(
    private val deviceInfoManager: DeviceInfoManager,
    private val logger: Logger? = null
) {

    @JavascriptInterface
    @Keep
    fun getAnalyticsEnabled() = deviceInfoManager.analyticsEnabled

    /**
     * The boolean from page script goes to the manager unchanged.
     */
    @JavascriptInterface
    @Keep
    fun setAnalyticsEnabled(value: Boolean) {
        deviceInfoManager.analyticsEnabled = value
    }

    @JavascriptInterface
    @Keep
    fun requestNotificationAuthorization() {
    }

    @JavascriptInterface
    @Keep
    fun getNotificationsAllowed() = deviceInfoManager.notificationsAllowed

    @JavascriptInterface
    @Keep
    fun openNotificationSettingsIfNeeded() {
        deviceInfoManager.openNotificationSettingsIfNeeded()
    }
}
