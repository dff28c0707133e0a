/*
 * Campaign kinds, each tied to the integer code that fromInt maps back to it.
 */
package ai.meldavex.campaign

enum class CampaignType(val value: Int) {
    INAPP(1),
    NOTIFICATION(2);

    companion object {
        fun fromInt(value: Int) = when (value) {
            1 -> INAPP
            2 -> NOTIFICATION
            else -> throw Exception("Unknown CampaignType $value")
        }
    }
}
