package adapter

import ai.meldavex.mobile.framework.configv4.model.ConfigV4ImageTitle
import ai.meldavex.mobile.framework.configv4.model.ConfigV4SectionNameTitle
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Title
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A header title with a `logo_filename` is a logo; otherwise it is the section name, styled. */
class TitleAdapter : JsonDeserializer<ConfigV4Title> {
    /**
     * Only the key's presence decides, so `"logo_filename": null` still reads as an image title.
     * Any other object, even an empty one, becomes a section name title.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ConfigV4Title =
        if (json.asJsonObject.has("logo_filename")) context.deserialize(json, ConfigV4ImageTitle::class.java)
        else context.deserialize(json, ConfigV4SectionNameTitle::class.java)
}
