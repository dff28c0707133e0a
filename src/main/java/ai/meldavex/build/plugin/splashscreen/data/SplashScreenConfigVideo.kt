/*
 * Video-background splash configuration with an optional logo, a video Uri and the
 * showFullVideoBefore flag.
 */
package ai.meldavex.build.plugin.splashscreen.data

import android.net.Uri

data class SplashScreenConfigVideo(
    override val logo: Logo?,
    val backgroundVideoUri: Uri,
    val showFullVideoBefore: Boolean,
) : SplashScreenConfig()
