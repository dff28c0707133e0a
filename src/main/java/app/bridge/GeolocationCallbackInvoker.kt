/*
 * Wraps a WebView geolocation callback as a Boolean function that grants or denies the stored
 * origin without asking WebView to retain the choice.
 */
package app.bridge

import android.webkit.GeolocationPermissions

class GeolocationCallbackInvoker(
    @JvmField val origin: String?,
    @JvmField val callback: GeolocationPermissions.Callback
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        callback.invoke(origin, granted, false)
    }
}
