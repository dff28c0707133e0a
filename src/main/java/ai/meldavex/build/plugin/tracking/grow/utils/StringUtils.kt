/*
 * Strips one leading and one trailing double quote, each independently of the other.
 */
package ai.meldavex.build.plugin.tracking.grow.utils

fun String.removeJsResultQuotes(): String {
    return removePrefix("\"")
        .removeSuffix("\"")
}
