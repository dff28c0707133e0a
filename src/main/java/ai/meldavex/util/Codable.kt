package ai.meldavex.util

import org.json.JSONObject

/**
 * An entity LocalStorage can write to and read back from the buffer files; it needs a public
 * no-argument constructor for decoding.
 */
interface Codable {
    fun fromJSON(json: JSONObject)

    fun toJSON(): JSONObject

    /**
     * The key an entity is stored under when a list is encoded as a JSON object.
     */
    fun getUniqueKey(): String
}
