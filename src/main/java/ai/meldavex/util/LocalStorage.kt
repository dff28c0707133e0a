package ai.meldavex.util

import org.json.JSONArray
import org.json.JSONObject

class LocalStorage {

    companion object {

        /**
         * Shared preferences file used by every local store, including BlacklistManager.
         */
        const val PREFERENCES_NAME: String = "GrowPreferences"
        const val DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

        /**
         * Decodes a [JSONObject] to an array of [Codable] objects.
         *
         * @param jsonObject The object to be decoded.
         *
         * @param entityClass The class of the [Codable] objects in [entities].
         *
         * @return The list of [Codable] entities that the [jsonObject] was decoded into.
         */
        inline fun <reified T : Codable> decodeFromJSONObject(jsonObject: JSONObject,
                                                              entityClass: Class<T>): MutableList<T> {
            val entities: ArrayList<T> = arrayListOf()

            // Each key is expected to map to a JSONObject; a non-object value makes getJSONObject
            // throw outside the try and aborts the whole decode.
            jsonObject.keys().forEach { key ->
                val json: JSONObject = jsonObject.getJSONObject(key)
                val entity: T? = try {
                    // Needs a public no-argument constructor; a class without one fails here and
                    // that entry is skipped.
                    val codable: T = entityClass.newInstance()
                    codable.fromJSON(json)

                    codable
                } catch (exception: Throwable) {
                    // Entries that fail to decode are dropped, so the result may be shorter than
                    // the input.
                    null
                }

                entity?.let { entities.add(it) }
            }

            return entities
        }

        /**
         * Encodes a list of [Codable] entities into a JSONArray.
         *
         * @param elements The entities.
         *
         * @return The JSONArray instance.
         */
        inline fun <reified T : Codable> encodeToJSONArray(
            elements: List<T>
        ): JSONArray {
            val jsonArray: JSONArray = JSONArray()

            for (entity in elements) {
                val jsonObject: JSONObject? = try {
                    entity.toJSON()
                } catch (exception: Throwable) {
                    // Entities that fail to encode are left out, so the array may be shorter than
                    // the list.
                    null
                }

                jsonObject?.let { jsonArray.put(it) }
            }

            return jsonArray
        }

        /**
         * Decodes a [JSONArray] to an array of [Codable] objects.
         *
         * @param jsonArray The object to be decoded.
         *
         * @param entityClass The class of the [Codable] objects in [entities].
         *
         * @return The list of [Codable] entities that the [jsonArray] was decoded into.
         */
        inline fun <reified T : Codable> decodeFromJSONArray(jsonArray: JSONArray,
                                                             entityClass: Class<T>): MutableList<T> {
            val entities: ArrayList<T> = arrayListOf()

            for (i in 0 until jsonArray.length()) {
                // A non-object element throws outside the try, so the whole call fails instead of
                // skipping it.
                val json: JSONObject = jsonArray.getJSONObject(i)
                val entity: T? = try {
                    val codable: T = entityClass.newInstance()
                    codable.fromJSON(json)

                    codable
                } catch (exception: Throwable) {
                    null
                }

                entity?.let { entities.add(it) }
            }

            return entities
        }

        /**
         * Encodes a list of [Codable] entities into a JSONObject.
         *
         * @param elements The entities.
         *
         * @return The JSONObject instance.
         */
        inline fun <reified T : Codable> encodeToJSONObject(
            elements: List<T>
        ) : JSONObject {
            val jsonObject: JSONObject = JSONObject()

            for (entity in elements) {
                val entityJsonObject: JSONObject? = try {
                    entity.toJSON()
                } catch (exception: Throwable) {
                    null
                }

                // Entities sharing a unique key overwrite one another; the last one in the list
                // wins, so encoding then decoding can lose entries.
                entityJsonObject?.let { jsonObject.put(entity.getUniqueKey(), it) }
            }

            return jsonObject
        }
    }
}
