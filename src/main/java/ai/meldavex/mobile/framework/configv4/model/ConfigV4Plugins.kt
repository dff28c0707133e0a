/*
 * Wraps the list of plugin entries, each an id with raw data.
 */
package ai.meldavex.mobile.framework.configv4.model

data class ConfigV4Plugins(
        val plugins: List<ConfigV4Plugin>
)
