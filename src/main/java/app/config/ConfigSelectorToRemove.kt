package app.config

/**
 * The sub-selector and inner-HTML checks are optional; empty means that check is skipped.
 */
data class ConfigSelectorToRemove(val selectorToRemove: String, val subSelectorToCheck: String, val innerHtmlToCheck: String, val urlPattern: Regex)
