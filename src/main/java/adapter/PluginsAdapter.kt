package adapter

import ai.meldavex.mobile.framework.configv4.model.ConfigV4Plugin
import ai.meldavex.mobile.framework.configv4.model.ConfigV4Plugins
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads `"plugins": {"<plugin id>": {...its data...}, ...}` into the list of plugins, in the
 * order of the JSON.
 */
class PluginsAdapter : JsonDeserializer<ConfigV4Plugins> {
    /**
     * Every value must be a JSON object: a plugin whose data is null or a string makes the whole
     * read fail. An empty `plugins` object gives an empty list.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ConfigV4Plugins =
        ConfigV4Plugins(json.asJsonObject.entrySet().map { (id, data) -> ConfigV4Plugin(id, data.asJsonObject) })
}
