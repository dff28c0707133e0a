package strings

/**
 * The text escaped for a JavaScript string literal (single, double or back quotes): backslashes,
 * quotes, `$`, line breaks and the JS line separators.
 */
fun String.escapeForJsAlert(): String {
    val out = StringBuilder(length + 16)
    for (c in this) {
        when (c) {
            '\\' -> out.append("\\\\")
            '\'' -> out.append("\\'")
            '"' -> out.append("\\\"")
            '`' -> out.append("\\`")
            '$' -> out.append("\\$")
            '\n' -> out.append("\\n")
            '\r' -> out.append("\\r")
            '\u2028' -> out.append("\\u2028")
            '\u2029' -> out.append("\\u2029")
            else -> out.append(c)
        }
    }
    return out.toString()
}
