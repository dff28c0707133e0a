/*
 * Reports device details with a POST to /api/deviceInfo on the "valet-data." host. Success means
 * only that no error description was set; the response body is not read.
 */
package ai.meldavex.network

import ai.meldavex.device.DeviceInfo
import ai.meldavex.device.PushType
import org.json.JSONObject

class DeviceInfoRequest(
        domain: String,
        protocol: String,
        private val deviceInfo: DeviceInfo,
        withoutPrefix: Boolean = false,
        private val callback: (Boolean, String?) -> Unit
) : ai.meldavex.network.Request(
        ai.meldavex.network.Request.Method.POST,
        "/api/deviceInfo",
        ai.meldavex.network.Request.Type.PROTOCOL,
        if (!withoutPrefix) "valet-data.$domain" else domain,
        protocol
) {

    override val body: JSONObject get() {
        val json = JSONObject()
        json.put("type", deviceInfo.type)
        json.put("manufacturer", deviceInfo.manufacturer)
        json.put("model", deviceInfo.model)
        // Booleans are sent as 1 or 0. The nullable fields below (notificationsEnabled, pushToken,
        // pushType, userId) are left out of the JSON entirely when null, rather than sent as null.
        json.put("analyticsEnabled", if (deviceInfo.analyticsEnabled) 1 else 0)

        val notificationsEnabled = deviceInfo.notificationsEnabled
        if (notificationsEnabled != null)
            json.put("notificationsEnabled", if (notificationsEnabled) 1 else 0)

        val pushToken = deviceInfo.pushToken
        if (pushToken != null)
            json.put("pushToken", pushToken)

        val pushType: PushType? = deviceInfo.pushType
        if (pushType != null)
            // pushType is sent as its getValue() result, not its name.
            json.put("pushType", pushType.getValue())

        json.put("osVersion", deviceInfo.osVersion)
        json.put("lang", deviceInfo.language)
        // The time zone value is sent divided by 1000, so 3600000 becomes 3600.
        json.put("timeZone", deviceInfo.timeZone / 1000)
        json.put("timeZoneName", deviceInfo.timeZoneId)

        deviceInfo.userId?.let { json.put("userId", it) }

        json.put("trackingAllowed", if (deviceInfo.trackingAllowed) 1 else 0)
        return json
    }

    override fun notifyResult() {
        val error = errorDescription
        if (error != null) {
            callback(false, error)
        } else {
            callback(true, null)
        }
    }

}
