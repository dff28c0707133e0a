/*
 * Bridges Gson to kotlinx.serialization by reading the background_type field, then decoding the
 * whole object as the color, image or video domain subtype it names; a missing or unknown value
 * throws IllegalArgumentException.
 */
package ai.meldavex.build.plugin.splashscreen.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import kotlinx.serialization.json.Json
import java.lang.reflect.Type

class SplashScreenConfigDomainDeserializer : JsonDeserializer<SplashScreenConfigDomain> {
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): SplashScreenConfigDomain {
        val backgroundType = json?.asJsonObject?.get("background_type")?.asString
        // The object is re-serialized whole, with background_type included, so under default
        // strict Json settings the target classes must declare that field.
        val jsonString = json.toString()

        return when (backgroundType) {
            "background_color" -> Json.decodeFromString<SplashScreenConfigColorDomain>(jsonString)
            "background_image" -> Json.decodeFromString<SplashScreenConfigImageDomain>(jsonString)
            "background_video" -> Json.decodeFromString<SplashScreenConfigVideoDomain>(jsonString)
            else -> throw IllegalArgumentException("Unsupported splashscreen plugin <background_type>: '$backgroundType'")
        }
    }
}
