/*
 * Holds a mutable snapshot of device, locale and push settings. Data class equality and copy cover
 * all thirteen fields.
 */
package ai.meldavex.device

data class DeviceInfo(
    var type: String,
    var manufacturer: String,
    var model: String,
    var analyticsEnabled: Boolean,
    var notificationsEnabled: Boolean?,
    var pushToken: String?,
    var pushType: PushType?,
    var osVersion: String,
    var language: String,
    var timeZone: Int,
    var timeZoneId: String,
    var userId: String?,
    var trackingAllowed: Boolean,
)
