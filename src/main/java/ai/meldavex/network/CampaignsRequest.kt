/*
 * Fetches the campaign list with a GET to /api/campaigns on the "inapp." host, passing density,
 * language and version=2 in the query. notifyResult turns the response body into Campaign objects.
 * It then reports to the callback either that list or an error message, never both.
 */
package ai.meldavex.network

import ai.meldavex.campaign.Campaign
import ai.meldavex.util.Logger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONArray

class CampaignsRequest(
        domain: String,
        protocol: String,
        private val screenDensity: Int,
        private val language: String,
        withoutPrefix: Boolean = false,
        callback: (List<Campaign>?, String?) -> Unit,
        private val logger: Logger? = null
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.GET,
        "/api/campaigns",
        ai.meldavex.network.Request.Type.PROTOCOL,
        if (!withoutPrefix) "inapp.$domain" else domain,
        protocol
) {

    private val callback: (List<Campaign>?, String?) -> Unit

    init {
        this.callback = callback
    }

    override val queryString: String get() {
        return "?dpi=${screenDensity}&lang=${language}&version=2"
    }

    override fun notifyResult() {
        val error = errorDescription
        if (error != null) {
            this.callback(null, error)
            return
        }

        val stringResponse = response?.string
        // A missing body counts as an error even when the request itself reported none.
        if (stringResponse == null) {
            callback(null, "can't find campaign list in server response")
            return
        }

        try {
            val campaignArray = JSONArray(stringResponse)
            val campaigns = ArrayList<Campaign>()
            // Each element is decoded from its string form. With three elements where the second
            // fails, the callback gets two campaigns and "Campaign #1 is invalid" is logged, or
            // nothing is logged when logger is null.
            for (i in 0 until campaignArray.length()) {
                // An invalid campaign is logged and skipped; the others are still delivered
                runCatching {
                    Json.decodeFromString<Campaign>(campaignArray.getString(i))
                }.onSuccess {
                    campaigns.add(it)
                }.onFailure {
                    logger?.e("Campaign #$i is invalid", it)
                }

            }
            this.callback(campaigns, null)
        } catch (e: Exception) {
            this.callback(null, "unable to parse server response, ${e.message}")
        }
    }

}
