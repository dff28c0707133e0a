/*
 * Sealed base of the splash configurations. Both require helpers throw IllegalArgumentException
 * when logo is null, so callers should check hasLogo first.
 */
package ai.meldavex.build.plugin.splashscreen.data

import android.net.Uri

sealed class SplashScreenConfig {
   abstract val logo: Logo?

   fun hasLogo(): Boolean = logo != null

   fun requireLogoSizePercent(): Float = requireNotNull(logo?.sizePercent)

   fun requireLogoUri(): Uri = requireNotNull(logo?.logoImageUri)
}
