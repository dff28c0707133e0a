/*
 * Holds the logged-in target URL that PersistentLoginWebSection hands to WebPageSection.
 */
package loginsection

data class HiddenMultiStepLoginConfig(
    val targetLoggedInUrl: String
)
