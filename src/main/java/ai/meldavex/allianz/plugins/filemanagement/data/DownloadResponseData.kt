/*
 * Carries downloaded file content along with its MIME type and length, with equality based on
 * array contents.
 */
package ai.meldavex.allianz.plugins.filemanagement.data

import androidx.annotation.Keep

@Keep
data class DownloadResponseData(
    val bytes: ByteArray,
    val mimeType: String,
    val contentLength: Long
) {
    /**
     * Compares the array contents instead of references, which the generated data-class equals
     * would use. Two responses holding equal but separate byte arrays are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DownloadResponseData

        if (!bytes.contentEquals(other.bytes)) return false
        if (mimeType != other.mimeType) return false
        return contentLength == other.contentLength
    }

    /**
     * Mixes the content hash with the other fields using the 31 multiplier. This keeps it
     * consistent with equals, so equal responses hash alike.
     */
    override fun hashCode(): Int {
        var result = bytes.contentHashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + contentLength.hashCode()
        return result
    }
}
