/*
 * A CSS selector and its properties, scoped by a URL regex.
 */
package app.config

data class ConfigCssItem(
    val selector: String,
    val properties: String,
    val urlPattern: Regex,
)
