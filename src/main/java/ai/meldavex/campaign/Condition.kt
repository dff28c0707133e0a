/*
 * Condition holds one serializable campaign trigger rule and checks app versions, events and
 * attribute changes against it. shouldIncrementCount first picks a value comparator from
 * valueType. It returns false at once if the incoming value has the wrong runtime type. It then
 * applies name, key and value checks chosen by the condition type. isReached compares an
 * accumulated count with threshold. Every comparison maps the operators the same way, and any
 * other operator, including null, means equality.
 */
package ai.meldavex.campaign

import ai.meldavex.attribute.AttributeManager
import ai.meldavex.util.getAppVersion
import android.content.Context
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Condition(
    val name: String,
    val type: ConditionType,
    val key: String? = null,
    val values: List<String>? = null,
    val valueType: ConditionValueType? = null,
    val valueOperator: ConditionValueOperator? = null,
    val threshold: Int? = null
) {
    /**
     * Returns a negative, zero or positive result, ordering v1 against v2 by their parsed SemVer
     * forms.
     */
    private fun compareAppVersions(v1: String, v2: String): Int {
        return SemVer.parse(v1).compareTo(SemVer.parse(v2))
    }

    /**
     * Returns false unless this is a DEVICE_INFO condition named exactly "AppVersion" with both
     * values and valueOperator set.
     */
    fun isAppVersionMatches(context: Context): Boolean {
        if (values == null) return false
        if (valueOperator == null) return false
        if (type != ConditionType.DEVICE_INFO) return false
        if (name != "AppVersion") return false

        val appVersion = context.getAppVersion()

        // The installed version is always the left operand, and one matching listed value is
        // enough: with GREATER and values ["2.0.0"], it holds when the app version orders after
        // 2.0.0.
        return values.any { condValue ->
            if (condValue == null) return@any false
            val comparison = compareAppVersions(appVersion, condValue)
            when (valueOperator) {
                ConditionValueOperator.GREATER ->
                    comparison > 0

                ConditionValueOperator.GREATER_OR_EQUAL ->
                    comparison >= 0

                ConditionValueOperator.LESS ->
                    comparison < 0

                ConditionValueOperator.LESS_OR_EQUAL ->
                    comparison <= 0

                else ->
                    comparison == 0
            }
        }
    }

    /**
     * A missing threshold means 1, so a single count reaches it; threshold 3 needs count of at
     * least 3.
     */
    fun isReached(count: Int): Boolean {
        return count >= (threshold ?: 1)
    }

    fun shouldIncrementCount(
        name: String,
        type: ConditionType,
        key: String? = null,
        value: Any? = null
    ): Boolean {
        if (this.type != type) return false

        // Each branch yields a comparator, or null to accept any value. The nullable type checks
        // let a null value pass, while a mismatched type makes `return false` leave the whole
        // function.
        val checkValue: ((incomingValue: Any, listedValue: String?) -> Boolean)? = when (valueType) {
            // Comparing values as String
            ConditionValueType.STRING -> when {
                value !is String? -> return false
                else -> checkValueString
            }
            ConditionValueType.NUMBER -> when {
                // Comparing values as Double
                value !is Number? -> return false
                else -> { incomingValue, listedValue ->
                    if (listedValue == null) false else {
                        // The value has already passed the Number check, and the comparator is
                        // only called with non-null values, so this cast holds.
                        val cv = (incomingValue as Number).toDouble()
                        val dv = listedValue.toDouble()
                        when (valueOperator) {
                            ConditionValueOperator.GREATER -> cv > dv
                            ConditionValueOperator.GREATER_OR_EQUAL -> cv >= dv
                            ConditionValueOperator.LESS -> cv < dv
                            ConditionValueOperator.LESS_OR_EQUAL -> cv <= dv
                            else -> cv == dv
                        }
                    }
                }
            }
            ConditionValueType.BOOLEAN -> when {
                // Comparing values as Boolean
                value !is Boolean? -> return false
                else -> { incomingValue, listedValue ->
                    listedValue != null && (incomingValue as Boolean) == listedValue.toBoolean()
                }
            }
            ConditionValueType.DATE -> when {
                // Comparing values as Date
                value !is Date? -> return false
                else -> { incomingValue, listedValue ->
                    if (listedValue == null) false else {
                        val cv = incomingValue as Date
                        val dv = AttributeManager.DATE_FORMAT.parse(listedValue)
                        val comparison = cv.compareTo(dv)
                        when (valueOperator) {
                            ConditionValueOperator.GREATER -> comparison > 0
                            ConditionValueOperator.GREATER_OR_EQUAL -> comparison >= 0
                            ConditionValueOperator.LESS -> comparison < 0
                            ConditionValueOperator.LESS_OR_EQUAL -> comparison <= 0
                            else -> comparison == 0
                        }
                    }
                }
            }
            // Without a valueType, listed values still compare as strings, and no listed values
            // means any value matches.
            null -> when {
                // Without values, any value matches
                this.values == null -> null
                // Comparing values as String again
                value !is String? -> return false
                else -> checkValueString
            }
        }

        val isSameName = this.name == name
        return when (this.type) {
            ConditionType.ATTRIBUTE_CHANGE -> {
                // A null incoming value matches only if the listed values contain null. When
                // valueType is set but values is null, the elvis fallback gives false.
                if (!isSameName) false
                else if (checkValue == null) true
                else if (value !is Any) (this@Condition.values as List<String?>?)?.contains(null) == true
                else this@Condition.values?.any { checkValue(value, it) }
                    ?: ((this@Condition.values as List<String?>?)?.contains(null) == true)
            }
            ConditionType.CAMPAIGN_EVENT,
            ConditionType.CUSTOM_EVENT,
            ConditionType.APPLICATION_EVENT,
            ConditionType.LOCATION_EVENT,
            ConditionType.PRIVACY_EVENT -> {
                // A condition without a key accepts any key, but when a comparator exists the
                // value must be non-null and match a listed value.
                isSameName && (this.key == null || this.key == key) &&
                    (checkValue == null || (value is Any && this@Condition.values?.any { checkValue(value, it) } == true))
            }
            // Device info conditions ignore key and value here.
            ConditionType.DEVICE_INFO -> isSameName
        }
    }

    /**
     * Marked Transient so serialization skips it. It reads valueOperator at each call, so it
     * follows this instance's operator.
     */
    @Transient
    private val checkValueString: (incomingValue: Any, listedValue: String?) -> Boolean =
        { incomingValue, listedValue ->
            if (listedValue == null) false else {
                val cv = incomingValue as String
                // Comparison is lexicographic by character, so "10" orders before "9".
                val comparison = cv.compareTo(listedValue)
                when (valueOperator) {
                    ConditionValueOperator.GREATER -> comparison > 0
                    ConditionValueOperator.GREATER_OR_EQUAL -> comparison >= 0
                    ConditionValueOperator.LESS -> comparison < 0
                    ConditionValueOperator.LESS_OR_EQUAL -> comparison <= 0
                    else -> comparison == 0
                }
            }
        }
}
