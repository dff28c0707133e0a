/*
 * Registers a QA device with a POST to /api/registerQaDevice on the bare domain, sending the name
 * plus model and token only when given. The callback gets the response code, or null without a
 * response, and any error.
 */
package ai.meldavex.network

import org.json.JSONObject

class QaDeviceRegistrationRequest(
        domain: String,
        protocol: String,
        private val name: String,
        private val model: String? = null,
        private val token: String? = null,
        private val callback: (Int?, String?) -> Unit
) : Request(
        Request.Method.POST,
        "/api/registerQaDevice",
        ai.meldavex.network.Request.Type.PROTOCOL,
        domain,
        protocol
) {

    override val body: JSONObject get() {
        val json = JSONObject()
        json.put("name", name)
        model?.let { json.put("model", it) }
        token?.let { json.put("token", it) }
        return json
    }

    override fun notifyResult() {
        callback(response?.code, errorDescription)
    }
}
