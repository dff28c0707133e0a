/*
 * Downloads the assets of one campaign with a GET to /api/campaign/<messageId> on the "inapp."
 * host, tagged with screen density and language. The callback receives the downloaded file and the
 * error description exactly as they come.
 */
package ai.meldavex.network

import java.io.File

class CampaignAssetsRequest (
        val messageId: String,
        domain: String,
        protocol: String,
        private val screenDensity: Int,
        private val language: String,
        withoutPrefix: Boolean = false,
        private val callback: (File?, String?) -> Unit
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.GET,
        "/api/campaign/$messageId",
        ai.meldavex.network.Request.Type.DOWNLOAD,
        if (!withoutPrefix) "inapp.$domain" else domain,
        protocol
) {

    override val queryString: String get() {
        return "?dpi=${screenDensity}&lang=${language}&version=2"
    }

    override fun notifyResult() {
        callback(response?.file, errorDescription)
    }
}
