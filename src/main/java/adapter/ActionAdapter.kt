/*
 * Gson deserializer that turns a button action object into the model subtype named by its `type`
 * field. `back` and `share` carry no fields and map to one shared instance each. The other three
 * are handed back to Gson with their concrete class, so Gson reads their fields.
 */
package adapter

import ai.meldavex.mobile.framework.configv4.model.ConfigV4Action
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionBack
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionBarcodeScanner
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionPlugin
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionShare
import ai.meldavex.mobile.framework.configv4.model.ConfigV4ActionToggle
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads a button action by its `type`: `back`, `share`, `toggle` (`script`), `barcode`
 * (`url_pattern`) or `plugin` (`plugin_id`, `data`).
 */
class ActionAdapter : JsonDeserializer<ConfigV4Action> {
    /**
     * A missing `type` reaches the else branch as null, so the error reads "Unknown action type
     * null". A non-object element fails earlier, in asJsonObject.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ConfigV4Action =
        when (val type = json.asJsonObject.get("type")?.asString) {
            "back" -> ConfigV4ActionBack.INSTANCE
            "share" -> ConfigV4ActionShare.INSTANCE
            "toggle" -> context.deserialize(json, ConfigV4ActionToggle::class.java)
            "barcode" -> context.deserialize(json, ConfigV4ActionBarcodeScanner::class.java)
            "plugin" -> context.deserialize(json, ConfigV4ActionPlugin::class.java)
            else -> throw JsonParseException("Unknown action type $type")
        }
}
