/*
 * Comparison operators, read from and written to serialized data as their symbol strings, such as
 * ">=".
 */
package ai.meldavex.campaign

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConditionValueOperator {
    @SerialName("==")
    EQUAL,

    @SerialName(">")
    GREATER,

    @SerialName("<")
    LESS,

    @SerialName(">=")
    GREATER_OR_EQUAL,

    @SerialName("<=")
    LESS_OR_EQUAL
}
