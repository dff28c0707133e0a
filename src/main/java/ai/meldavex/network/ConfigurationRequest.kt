/*
 * Posts to /api/configuration on the bare domain and hands the callback the response parsed as a
 * JSON object, together with the error description. The two are passed independently, so a body
 * and an error may arrive together.
 */
package ai.meldavex.network

import org.json.JSONException
import org.json.JSONObject

class ConfigurationRequest(
        domain: String,
        protocol: String,
        private val callback: (JSONObject?, String?) -> Unit
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.POST,
        "/api/configuration",
        ai.meldavex.network.Request.Type.PROTOCOL,
        domain,
        protocol
) {

    override fun notifyResult() {
        val responseString = response?.string
        var jsonResponse: JSONObject? = null
        if (responseString != null) {
            // A body that is not a JSON object is passed on as no response.
            jsonResponse = try { JSONObject(responseString) } catch (e: JSONException) { null }
        }
        callback(jsonResponse, errorDescription)
    }
}
