/*
 * Pairs a plugin id with its raw Gson JsonObject, left unparsed here.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.JsonObject

data class ConfigV4Plugin(
        val pluginId: String,
        val data: JsonObject
)
