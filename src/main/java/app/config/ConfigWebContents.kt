package app.config

/**
 * Page tweaks: selectors to remove, CSS items, and scripts to apply.
 */
internal data class ConfigWebContents(
    val selectorsToRemove: ArrayList<String>,
    val css: ArrayList<ConfigCssItem>,
    val scripts: ArrayList<String>,
)
