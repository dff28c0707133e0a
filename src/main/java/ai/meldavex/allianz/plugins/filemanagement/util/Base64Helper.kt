package ai.meldavex.allianz.plugins.filemanagement.util

import android.util.Base64

/** Reads the payload of `data:<mime>;base64,<payload>` URLs. */
object Base64Helper {
    /**
     * DOT_MATCHES_ALL keeps payloads with line breaks whole. A data URL without ";base64" gives
     * null. Example: "data:image/png;base64,AAAA" gives "AAAA".
     */
    private val dataUrl = Regex("""^data:[^,]*;base64,(.*)$""", RegexOption.DOT_MATCHES_ALL)

    /** The base64 payload of a data URL, or null when the URL is not base64-encoded data. */
    fun parse(url: String): String? = dataUrl.find(url)?.groupValues?.get(1)

    /** The decoded bytes, or null when the payload is not valid base64. */
    fun getBytes(base64: String): ByteArray? =
        try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // Invalid base64 gives null rather than an exception.
            null
        }
}
