/*
 * Serializable trigger where only conditions lacks a default, so decoding fails without it.
 */
package ai.meldavex.campaign

import kotlinx.serialization.Serializable

@Serializable
data class Trigger(
    var limit: Int? = null,
    var frequency: TriggerFrequency? = null,
    var conditions: List<Condition>,
    var cancelConditions: List<Condition>? = null,
    var delay: Int? = null
)
