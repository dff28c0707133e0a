/*
 * Turns a JSON splash-screen configuration string into a color, image or video background config.
 * Gson, with a registered deserializer for SplashScreenConfigDomain, produces a domain object, and
 * parse dispatches on its concrete subtype to the matching toInternal overload. Each overload
 * resolves resource file names into android.resource URIs through the access point's activity,
 * parses colors and converts the logo size. The activity must therefore be available whenever a
 * config names a logo or background file.
 */
package ai.meldavex.build.plugin.splashscreen.data

import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.shared.getDrawableId
import ai.meldavex.mobile.framework.shared.getRawId
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import com.google.gson.GsonBuilder

class SplashScreenConfigurationParser(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint,
) {
    private val gson = GsonBuilder()
        .apply {
            // parse relies on this deserializer returning one of the three handled subclasses;
            // anything else ends in the IllegalArgumentException branch.
            registerTypeAdapter(SplashScreenConfigDomain::class.java, SplashScreenConfigDomainDeserializer())
        }
        .create()

    private fun getDrawableUri(context: Context, filename: String): Uri {
        val resourceId = context.getDrawableId(filename)

        return resourceUri(context, resourceId)
    }

    private fun getRawUri(context: Context, filename: String): Uri {
        val resourceId = context.getRawId(filename)

        return resourceUri(context, resourceId)
    }

    private fun resourceUri(context: Context, resourceId: Int): Uri {
        val res = context.resources

        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(res.getResourcePackageName(resourceId))
            .appendPath(res.getResourceTypeName(resourceId))
            .appendPath(res.getResourceEntryName(resourceId))
            .build()
    }

    /**
     * A missing logo stays null, so every config type accepts configs without one. The size is
     * read as a percentage and stored as a 0..1 fraction.
     */
    private fun toInternal(domain: LogoDomain?): Logo? {
        return if (domain != null) {
            Logo(
                getDrawableUri(globalPluginAccessPoint.activity, domain.filename),
                toPercent(domain.size.toFloat())
            )
        } else {
            null
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so a
     * bad color makes parse fail.
     */
    private fun toInternal(domain: SplashScreenConfigColorDomain): SplashScreenConfigColor {
        return SplashScreenConfigColor(
            toInternal(domain.logo),
            Color.parseColor(domain.backgroundColorString)
        )
    }

    private fun toInternal(domain: SplashScreenConfigImageDomain): SplashScreenConfigImage {
        return SplashScreenConfigImage(
            toInternal(domain.logo),
            getDrawableUri(globalPluginAccessPoint.activity, domain.backgroundImageFilename)
        )
    }

    /**
     * The video is resolved from raw resources, while logos and background images are resolved
     * from drawables. showFullVideoBefore is passed through unchanged.
     */
    private fun toInternal(domain: SplashScreenConfigVideoDomain): SplashScreenConfigVideo {
        return SplashScreenConfigVideo(
            toInternal(domain.logo),
            getRawUri(globalPluginAccessPoint.activity, domain.backgroundVideoFilename),
            domain.showFullVideoBefore
        )
    }

    /**
     * Clamps the value and scales it to a fraction: 150 gives 1.0, -5 gives 0.0 and 40 gives 0.4.
     */
    private fun toPercent(percent: Float): Float {
        return when {
            percent > 100 -> {
                1.0f
            }
            percent < 0 -> {
                0.0f
            }
            else -> {
                percent / 100.0f
            }
        }
    }

    /**
     * Gson returns null for empty input, and that null also reaches the else branch and throws.
     */
    fun parse(jsonString: String): SplashScreenConfig {
        return when (val domain = gson.fromJson(jsonString, SplashScreenConfigDomain::class.java)) {
            is SplashScreenConfigVideoDomain -> {
                toInternal(domain)
            }
            is SplashScreenConfigImageDomain -> {
                toInternal(domain)
            }
            is SplashScreenConfigColorDomain -> {
                toInternal(domain)
            }
            else -> throw IllegalArgumentException("Unsupported splashscreen config: $domain")
        }
    }
}
