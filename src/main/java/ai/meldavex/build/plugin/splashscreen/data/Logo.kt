/*
 * Logo ready for display: an image Uri plus its size as a percent.
 */
package ai.meldavex.build.plugin.splashscreen.data

import android.net.Uri

data class Logo(val logoImageUri: Uri, val sizePercent: Float)
