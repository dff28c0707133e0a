/*
 * Holds one configured page-view event decoded from JSON: its conditions, optional details that
 * default to null, and a tag name read from the "tag_name" key.
 */
package ai.meldavex.build.plugin.tracking.grow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackingPageViewEvent(
    val conditions: TrackingEventConditions,
    val details: List<TrackingEventDetail>? = null,
    @SerialName("tag_name")
    val tagName: String
)
