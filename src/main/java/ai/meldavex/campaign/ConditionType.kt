/*
 * Condition categories, each serialized under the CamelCase name given in its @SerialName
 * annotation instead of its Kotlin constant name.
 */
package ai.meldavex.campaign

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConditionType {
    @SerialName("CustomEvent")
    CUSTOM_EVENT,

    @SerialName("ApplicationEvent")
    APPLICATION_EVENT,

    @SerialName("CampaignEvent")
    CAMPAIGN_EVENT,

    @SerialName("PrivacyEvent")
    PRIVACY_EVENT,

    @SerialName("LocationEvent")
    LOCATION_EVENT,

    @SerialName("AttributeChange")
    ATTRIBUTE_CHANGE,

    @SerialName("DeviceInfo")
    DEVICE_INFO,
}
