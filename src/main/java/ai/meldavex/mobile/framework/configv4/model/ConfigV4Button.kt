package ai.meldavex.mobile.framework.configv4.model

import serialization.ConfigField

/**
 * Holds a list of button states plus a separate states script string, both required.
 */
data class ConfigV4Button(
    @ConfigField("states") val states: List<ConfigV4ButtonState>,
    @ConfigField("states_script") val statesScript: String,
)
