/*
 * Batches attributes into one POST to /api/attributes on the "valet-data." host, or on the bare
 * domain when withoutPrefix is set. Callers add attributes until add returns false, and the body
 * sends them as an "attributes" array. The result callback then receives them.
 */
package ai.meldavex.network

import ai.meldavex.attribute.Attribute
import org.json.JSONArray
import org.json.JSONObject

class AttributeRequest(
        domain: String,
        protocol: String,
        withoutPrefix: Boolean = false,
        private val maxSize: Int = 51200,
        private val callback: (List<Attribute>?, String?) -> Unit
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.POST,
        "/api/attributes",
        ai.meldavex.network.Request.Type.PROTOCOL,
        if (!withoutPrefix) "valet-data.$domain" else domain,
        protocol
) {

    private val attributes = ArrayList<Attribute>()

    fun add(attribute: Attribute): Boolean {
        // Size is counted in UTF-8 bytes of the serialized attribute
        val size = attribute.toJSON().toString().toByteArray().size
        // This rejects the attribute without adding it when the running total would pass maxSize:
        // with 51000 bytes held and a 300-byte attribute, 51300 > 51200 and add returns false.
        if (this.size + size > this.maxSize) {
            return false
        }

        this.size += size
        this.attributes.add(attribute)
        return true
    }

    override val body: JSONObject get() {
        val json = JSONObject()

        val array = JSONArray()
        for (attribute in attributes) {
            array.put(attribute.toJSON())
        }

        json.put("attributes", array)
        return json
    }

    override val isValid: Boolean get() {
        return attributes.isNotEmpty()
    }

    override fun notifyResult() {
        val error = errorDescription
        if (error != null) {
            // On error the callback gets an empty list, not the attributes that were queued.
            callback(emptyList(), error)
        } else {
            callback(attributes, null)
        }
    }

}
