package helpers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** Small helpers of the navbar buttons. */
object CollectionUtils {
    /**
     * A WebView script result as plain text: a JSON string result ("\"id\"") loses its quotes and
     * escapes; other results (null, numbers, booleans) stay as the WebView gives them.
     */
    fun cleanResult(result: String?): String {
        // A missing result becomes the text null, the same as a script returning null.
        val text = result ?: return "null"
        // The length check of at least 2 keeps a lone quote character from being stripped.
        if (text.length >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            // Only the escapes \" and \\ are undone; others such as \n stay as written.
            return text.substring(1, text.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
        }
        return text
    }

    /** The flow's current (first) value. */
    suspend fun <T> awaitValue(flow: Flow<T>): T = flow.first()
}
