package ai.meldavex.mobile.framework.section.elements.features

/** Lets the app steer a section's barcode scans: the formats, the prompt and the scanned value. */
interface BarcodeDelegate {
    /** The text shown while scanning; null keeps the scanner's own. */
    val prompt: String? get() = null

    /** The value handed to the page for a scanned [input] of [format]. */
    fun onValue(input: String, format: String): String

    /** The formats to look for; empty: all. */
    fun shouldExpectFormats(): List<BarcodeFormat>

    /** True when the app handles the scanned value itself instead of the page. */
    fun shouldOverrideValueProcessing(input: String, format: String): Boolean

    /** The barcode formats, by their zxing names. */
    enum class BarcodeFormat {
        AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE,
        PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION;

        val zxingName: String get() = name
    }
}
