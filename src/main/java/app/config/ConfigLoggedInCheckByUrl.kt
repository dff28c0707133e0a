/*
 * Logged-in check by URL, written as a plain class whose equals, hashCode and toString depend only
 * on loggedInUrl.
 */
package app.config

class ConfigLoggedInCheckByUrl(val loggedInUrl: String) : ConfigLoggedInCheck {
    // Equal when the logged-in URLs are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ConfigLoggedInCheckByUrl && loggedInUrl == other.loggedInUrl
    }

    /**
     * Uses the URL's hash alone, matching equals, so equal checks share one hash.
     */
    override fun hashCode(): Int {
        return loggedInUrl.hashCode()
    }

    override fun toString(): String {
        return "ConfigLoggedInCheckByUrl(loggedInUrl=$loggedInUrl)"
    }
}
