package ai.meldavex.campaign

import kotlinx.serialization.Serializable

/**
 * How a condition compares the values it lists.
 */
@Serializable
enum class ConditionValueType {
    /**
     * Read by entry name, so the JSON values are the upper-case names.
     */
    STRING,
    NUMBER,
    BOOLEAN,
    DATE
}
