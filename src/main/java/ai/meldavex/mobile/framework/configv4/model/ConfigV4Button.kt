/*
 * A button's possible states plus the states_script text, both mapped by Gson.
 */
package ai.meldavex.mobile.framework.configv4.model

import com.google.gson.annotations.SerializedName

data class ConfigV4Button(
    @SerializedName("states") val states: List<ConfigV4ButtonState>,
    @SerializedName("states_script") val statesScript: String,
)
