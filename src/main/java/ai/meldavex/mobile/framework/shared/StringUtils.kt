package ai.meldavex.mobile.framework.shared

import java.util.Locale
import java.util.regex.Pattern

/**
 * Converts this string to a form that is safe to use as a resource name
 */
fun String.toLegalResourceName(): String {
    // Locale.ROOT avoids locale-specific lowercasing. For example, "My-Icon.png" becomes
    // "my_icon_png", and "a  b" collapses to "a_b".
    return lowercase(Locale.ROOT)
        .replace("[^a-z\\d\\s]".toRegex(), " ")         // Replace all non-alphanumeric, non-whitespace with space
        .trim()                                         // Remove any leading or trailing spaces
        .replace(" ", "_")                     // Convert to snake_case
        .replace("_+".toRegex(), "_")  // Remove any multiple consecutive underscores
}
