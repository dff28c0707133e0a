/*
 * Badge settings: a counter id, whether zero is shown, and a ConfigBadgeStyle.
 */
package app.config

data class ConfigBadge(val counterId: String, val showZero: Boolean, val style: ConfigBadgeStyle)
