/*
 * Serializable JSON form of a video-background splash config, chosen when background_type is
 * background_video. Decoding fails unless every field except logo is present, because only logo
 * has a default.
 */
package ai.meldavex.build.plugin.splashscreen.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SplashScreenConfigVideoDomain(
    val logo: LogoDomain? = null,
    @SerialName("background_type") val backgroundType: String,
    @SerialName("background_video_filename") val backgroundVideoFilename: String,
    @SerialName("show_full_video_before") val showFullVideoBefore: Boolean,
) : SplashScreenConfigDomain
