/*
 * Login settings: form detection (on by default) and default credentials (off by default),
 * optional two-stage auth selectors, the target logged-in URL, and optional session limits in
 * seconds.
 */
package app.config

data class ConfigLoginInfo(
    val isFormDetectionEnabled: Boolean = true,
    val shouldPreFillUserName: Boolean,
    val isBiometricsEnabled: Boolean,
    val shouldUseDefaultCredentials: Boolean = false,
    val defaultUserName: String? = null,
    val defaultPassword: String? = null,
    val authSelectorsFirstStage: ConfigAuthSelectorsFirstStage?,
    val authSelectorsSecondStage: ConfigAuthSelectorsSecondStage?,
    val targetLoggedInUrl: String,
    val loginSessionMaxDurationSeconds: Int? = null,
    val sessionTimeoutSeconds: Int? = null,
)
