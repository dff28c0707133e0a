package ai.meldavex.build.plugin.tracking.grow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `tracking_grow` entry of the config: the click and page view events to send, and the script
 * whose result is the user id given to the SDK.
 */
@Serializable
data class PluginTrackingGrow(
    @SerialName("click_events")
    val clickEvents: List<TrackingClickEvent>? = null,
    @SerialName("page_events")
    val pageEvents: List<TrackingPageViewEvent>? = null,
    @SerialName("user_id_script")
    val userIdScript: String? = null
)

/**
 * Sent when an element matching selector is clicked and the conditions hold.
 */
@Serializable
data class TrackingClickEvent(
    val conditions: TrackingEventConditions? = null,
    val details: List<TrackingEventDetail>? = null,
    @SerialName("tag_name")
    val tagName: String,
    val selector: String
)

/**
 * A null field sets no restriction; sections are section indexes, -1 for the login section.
 */
@Serializable
data class TrackingEventConditions(
    @SerialName("url_regexp")
    val urlRegexp: String? = null,
    val sections: List<Long>? = null
)

/**
 * One property of an event: the page's result of script, sent under keyForDetail.
 */
@Serializable
data class TrackingEventDetail(
    @SerialName("value_type")
    val valueType: ValueType = ValueType.String,
    val script: String,
    @SerialName("key_for_detail")
    val keyForDetail: String
)

/**
 * How a detail's script result is sent; in JSON the lower-case names. A detail without value_type
 * is sent as a string.
 */
@Serializable
enum class ValueType {
    /**
     * Inside this enum, String, Number and Boolean name the entries, not the Kotlin types; write
     * kotlin.String when the type is meant.
     */
    @SerialName("string")
    String,
    @SerialName("number")
    Number,
    @SerialName("boolean")
    Boolean
}
