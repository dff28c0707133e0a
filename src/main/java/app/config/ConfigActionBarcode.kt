package app.config

import action.ButtonAction

/**
 * Barcode action; the URL pattern is kept as raw text.
 */
internal data class ConfigActionBarcode(
    val urlPattern: String
) : ButtonAction()
