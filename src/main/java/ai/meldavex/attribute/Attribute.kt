/*
 * Holds one user attribute as a string value tagged with an AttributeType, converts it to and from
 * a JSONObject, and orders attributes by date. rawValue interprets the stored string according to
 * its type.
 */
package ai.meldavex.attribute

import ai.meldavex.util.Codable
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class Attribute(
        var key: String = "",

        var value: String? = null,

        var type: AttributeType = AttributeType.STRING,

        var userId: String = "",

        var date: Date = Date(),
) : Codable, Comparable<Attribute> {

    /**
     * Concatenates key and userId, e.g. key "age" with userId "u1" gives "ageu1".
     */
    override fun getUniqueKey(): String
        = key + userId

    companion object {
        const val KEY = "key"
        const val VALUE = "value"
        const val TYPE = "type"
        const val USER_ID = "userId"
        const val DATE = "date"
    }

    /**
     * Sorting puts the oldest date first; key, value and type play no part in the order.
     */
    override fun compareTo(other: Attribute): Int {
        return date.compareTo(other.date)
    }

    /**
     * NUMBER yields a Double, or null when the text does not parse; BOOLEAN yields true only for
     * "true" in any letter case.
     */
    val rawValue: Any?
        get() {
            return when (type) {
                AttributeType.STRING -> value
                AttributeType.NUMBER -> value?.let {
                    try {
                        it.toDouble()
                    } catch (e: NumberFormatException) {
                        null
                    }
                }
                AttributeType.BOOLEAN -> value?.let { it.toBoolean() }
                AttributeType.DATE -> value?.let { AttributeManager.DATE_FORMAT.parse(it) }
            }
        }

    @Throws(JSONException::class)
    override fun fromJSON(json: JSONObject) {
        key = json.getString(KEY)
        // An absent key and a JSON null both become a null value, which matches toJSON writing
        // JSONObject.NULL.
        value = if (json.has(VALUE) && !json.isNull(VALUE)) json.getString(VALUE) else null
        type = AttributeType.fromInt(json.getInt(TYPE)) as AttributeType
        userId = json.getString(USER_ID)
        date = json.getLong(DATE).let { Date(it) }
    }

    override fun toJSON() = JSONObject()
            .put(KEY, key)
            .put(VALUE, value ?: JSONObject.NULL)
            .put(TYPE, type.value)
            .put(USER_ID, userId)
            .put(DATE, date.time)
}
