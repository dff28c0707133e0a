/*
 * Serializable colour splash config. The JSON keys background_type and background_color map to the
 * string fields, and logo defaults to null when the key is missing.
 */
package ai.meldavex.build.plugin.splashscreen.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SplashScreenConfigColorDomain(
    val logo: LogoDomain? = null, 
    @SerialName("background_type")
    val backgroundType: String, 
    @SerialName("background_color")
    val backgroundColorString: String,
) : SplashScreenConfigDomain
