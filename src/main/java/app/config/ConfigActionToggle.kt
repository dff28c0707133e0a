/*
 * Data-class action carrying one script string; equality compares that script.
 */
package app.config

data class ConfigActionToggle(val script: String): ConfigAction()
