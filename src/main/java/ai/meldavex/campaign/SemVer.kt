/*
 * Compares dotted versions part by part and pads the shorter one with zeros, so "1.2" equals
 * "1.2.0".
 */
package ai.meldavex.campaign

/**
 * A dotted version ("1.2.3"); missing or non-numeric parts count as 0.
 */
class SemVer(private val parts: List<Int>) : Comparable<SemVer> {

    override fun compareTo(other: SemVer): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    companion object {
        /**
         * Anything after the first '-' is dropped: "2.1-beta" gives [2, 1].
         */
        fun parse(version: String): SemVer =
            SemVer(version.substringBefore('-').split('.').map { it.trim().toIntOrNull() ?: 0 })
    }
}
