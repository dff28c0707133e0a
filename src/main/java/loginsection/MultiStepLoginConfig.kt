/*
 * Holds URL patterns that hide the login page, plus the logged-in target URL.
 */
package loginsection

data class MultiStepLoginConfig(
    val urlToHidePatterns : ArrayList<Regex>,
    val targetLoggedInUrl: String
)
