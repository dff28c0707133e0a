/*
 * Default delegate: returns scanned values unchanged, lists no expected formats (so no formats
 * extra is sent), and never overrides value processing.
 */
package barcode

import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate

object DefaultBarcodeDelegate: BarcodeDelegate {
    override fun onValue(input: String, format: String): String {
        return input
    }

    override fun shouldExpectFormats(): List<BarcodeDelegate.BarcodeFormat> {
        return emptyList()
    }

    override fun shouldOverrideValueProcessing(input: String, format: String): Boolean {
        return false
    }
}
