package ai.meldavex.mobile.framework.configv4.model

import t7.b_2

/**
 * Barcode-scanner action. Its single urlPattern value is required and never null.
 */
data class ConfigV4ActionBarcodeScanner(

  @b_2("url_pattern")
  val urlPattern: String
) : ConfigV4Action()
