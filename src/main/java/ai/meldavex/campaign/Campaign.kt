/*
 * Holds one campaign for kotlinx.serialization. The JSON keys start and end map to the two dates
 * through DateSerializer, type goes through CampaignTypeSerializer, and trigger falls back to null
 * when absent.
 */
package ai.meldavex.campaign

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class Campaign(
    @SerialName("start")
    @Serializable(with = DateSerializer::class)
    var startDate: Date,
    @SerialName("end")
    @Serializable(with = DateSerializer::class)
    var endDate: Date,
    var id: String,
    @Serializable(with = CampaignTypeSerializer::class)
    var type: CampaignType,
    var contents: Contents,
    var trigger: Trigger? = null
) {
    /**
     * Recomputed on each read, so it follows later changes to the mutable trigger.
     */
    val hasTrigger: Boolean
        get() = this.trigger != null
}
