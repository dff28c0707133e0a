/*
 * Maps each attribute kind to the integer code stored in JSON; fromInt reverses this and returns
 * null for any other code.
 */
package ai.meldavex.attribute

enum class AttributeType(val value: Int) {
    STRING(1),
    NUMBER(2),
    BOOLEAN(3),
    DATE(4),
    ;

    companion object {
        fun fromInt(value: Int): AttributeType? {
            return when (value) {
                1 -> STRING
                2 -> NUMBER
                3 -> BOOLEAN
                4 -> DATE
                else -> null
            }
        }

    }
}
