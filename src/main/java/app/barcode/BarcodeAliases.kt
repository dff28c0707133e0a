package app.barcode

/** The section's barcode scanner: starts the zxing capture screen and keeps the URL pattern of the pending scan. */
typealias BarcodeHandler = barcode.BarcodeScanner

/** The page's `fa_barcode.scan(urlPattern)` JS interface. */
typealias BarcodeJsInterface = barcode.BarcodeJsInterface

/** The delegate a section falls back to: values unchanged, any format. */
typealias DefaultBarcodeDelegate = barcode.DefaultBarcodeDelegate
