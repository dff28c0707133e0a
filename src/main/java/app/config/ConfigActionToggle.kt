package app.config

import navbutton.ButtonAction

/**
 * A button action whose only payload is the script it runs.
 */
data class ConfigActionToggle(val script: String): ButtonAction()
