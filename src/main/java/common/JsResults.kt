package common

import app.config.ConfigLogin
import app.config.PreLoginDataHolder
import org.json.JSONTokener

/**
 * A WebView script result as plain text: the result comes JSON-encoded, so a string result is
 * unquoted and unescaped; "null", numbers and booleans stay as they are, and so does text that is
 * not JSON.
 */
fun String.normalizeJsResult(): String = try {
    // The result "\"ab\"" gives ab. Results such as 42, true or null parse to non-String values,
    // so the original text is kept.
    JSONTokener(this).nextValue() as? String ?: this
} catch (e: Exception) {
    // A parse failure, such as an empty result, returns the text unchanged.
    this
}

/** A login of the page itself (form detection only), without a login section of its own. */
val ConfigLogin.isSimpleLogin: Boolean
    get() = this !is PreLoginDataHolder
