/*
 * Exposes privacy actions to page JavaScript: three methods forward the page's request to the
 * event manager, and the fourth passes the page's tracking consent to the device info manager.
 */
package ai.meldavex.inapp

import ai.meldavex.device.DeviceInfoManager
import ai.meldavex.event.EventManager

import android.webkit.JavascriptInterface

class PrivacyJavascriptInterface(
    private val eventManager: EventManager,
    private val deviceInfoManager: DeviceInfoManager
) {
    @JavascriptInterface
    fun requestToCollectData() {
        eventManager.sendPrivacyCollect()
    }

    @JavascriptInterface
    fun requestToEraseData() {
        eventManager.sendPrivacyErase()
    }

    @JavascriptInterface
    fun requestToRemoveAccount() {
        eventManager.sendPrivacyRemove()
    }

    /**
     * The boolean comes straight from the page script and is passed on unchanged.
     */
    @JavascriptInterface
    fun setTrackingAllowed(allowed: Boolean) {
        deviceInfoManager.setTrackingAllowed(allowed)
    }
}
