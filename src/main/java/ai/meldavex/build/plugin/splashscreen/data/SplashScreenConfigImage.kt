/*
 * Image-background splash configuration with an optional logo and a background image Uri.
 */
package ai.meldavex.build.plugin.splashscreen.data

import android.net.Uri

data class SplashScreenConfigImage(
    override val logo: Logo?,
    val backgroundImageUri: Uri,
) : SplashScreenConfig()
