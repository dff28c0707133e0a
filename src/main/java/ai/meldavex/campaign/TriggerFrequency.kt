/*
 * Serializable period and limit pair; both must be present when decoded.
 */
package ai.meldavex.campaign

import kotlinx.serialization.Serializable

@Serializable
data class TriggerFrequency(
    var period: Int,
    var limit: Int
)
