package app.config

/**
 * Page tweaks: selectors to remove, CSS items, and scripts to apply.
 */
data class ConfigWebContents(
    val selectorsToRemove: List<ConfigSelectorToRemove>,
    val css: List<ConfigCssItem>,
    val scripts: List<ConfigScript>,
) {
    /** How a link is opened; WebSection acts on the ordinal, in this order. */
    enum class PresentationMode { CURRENT_WEBVIEW, MODAL_WEBVIEW, INAPPBROWSER, OUTSIDE_OF_APP }
}
