/*
 * Builds one user-agent product token in the form product/version (comment), leaving each optional
 * part out when it is null.
 */
package ai.meldavex.mobile.framework.exported.plugin.plugin

data class UserAgent(
    val product: String,
    val productVersion: String? = null,
    val comment: String? = null
) {
    private fun formatComment(): String {
        return if (comment != null) {
            " ($comment)"
        } else ""
    }

    private fun formatVersion(): String {
        return if (productVersion != null) {
            "/$productVersion"
        } else ""
    }

    /**
     * For example, UserAgent("App", "2.1", "Android") gives App/2.1 (Android), and
     * UserAgent("App") gives just App.
     */
    override fun toString(): String {
        return "$product${formatVersion()}${formatComment()}"
    }
}
