/*
 * Pairs a URL regex with an external-link politic.
 */
package app.config

data class CustomExternalLinkPolitic(
    val urlPattern: Regex,
    val politic: ExternalLinkPolitic
) {
    // Url patterns are compared by their pattern rather than by instance
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomExternalLinkPolitic

        // Regex has no value equality of its own, so the pattern text is compared instead; regex
        // options are not compared.
        if (urlPattern.pattern != other.urlPattern.pattern) return false
        return politic == other.politic
    }

    override fun hashCode(): Int {
        // Hashes the same pattern text and politic that equals compares, so equal instances get
        // equal hashes.
        var result = urlPattern.pattern.hashCode()
        result = 31 * result + politic.hashCode()
        return result
    }
}
