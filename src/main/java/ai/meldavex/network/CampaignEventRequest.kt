/*
 * Sends campaign events with all of EventRequest's batching, size limit and callback handling, but
 * replaces the path with /api/campaignEvents.
 */
package ai.meldavex.network

import ai.meldavex.event.Event

class CampaignEventRequest(
        domain: String,
        protocol: String,
        withoutPrefix: Boolean = false,
        maxSize: Int = 51200,
        callback: (List<Event>?, String?) -> Unit
) : EventRequest(domain, protocol, withoutPrefix, maxSize, callback) {

    override val path = "/api/campaignEvents"
}
