/*
 * Serializable JSON form of an image-background splash config, chosen when background_type is
 * background_image, with the image given by filename and logo defaulting to null.
 */
package ai.meldavex.build.plugin.splashscreen.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SplashScreenConfigImageDomain(
    val logo: LogoDomain? = null,
    @SerialName("background_type") val backgroundType: String,
    @SerialName("background_image_filename") val backgroundImageFilename: String,
) : SplashScreenConfigDomain
