/*
 * Holds the settings copied from Grow.ConfigurationBuilder.build as internal read-only values, and
 * start casts its Grow.Configuration argument to this class before handing it to MainManager.
 */
package ai.meldavex

open class Configuration(
    internal val apiKey: String,
    internal val configurationDomain: String,
    internal val urlProtocol: String,
    internal val isVerboseEnabled: Boolean,
    internal val isAnalyticsEnabledByDefault: Boolean,
    internal val appLinkDomains: Array<String>?,
    internal val notificationChannelName: String?,
    internal val isTestModeEnabled: Boolean?,
    internal val keepLauncherActivity: Boolean,
    internal val onConsoleLog: ((String, Grow.Severity) -> Unit)?
) : Grow.Configuration
