package ai.meldavex.event

/**
 * The ordinal is what events carry as "type" in JSON and in the buffer files, so the order must not
 * change (it follows ConditionType's event kinds).
 */
enum class EventType {
    /**
     * New kinds go at the end, because inserting one shifts every later ordinal stored in the
     * buffers.
     */
    CUSTOM,
    APPLICATION,
    CAMPAIGN,
    PRIVACY,
    LOCATION
}
