/*
 * Exposes a scan call to page JavaScript under the name fa_barcode, logging each call and passing
 * its URL pattern to a BarcodeScanner.
 */
package barcode

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import android.webkit.JavascriptInterface
import logging.ConfigLogger

class BarcodeJsInterface(val scanner: BarcodeScanner): JsInterfaceInjection {
    override val name: String
        get() = "fa_barcode"

    @JavascriptInterface
    fun scan(url_pattern: String) {
        ConfigLogger.log("Barcode scanner was called from JS")
        scanner.scan(url_pattern)
    }
}
