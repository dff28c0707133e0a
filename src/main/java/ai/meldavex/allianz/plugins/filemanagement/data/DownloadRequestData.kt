/*
 * Holds the parameters of one intercepted download request.
 */
package ai.meldavex.allianz.plugins.filemanagement.data

import androidx.annotation.Keep

@Keep
data class DownloadRequestData(
    val url: String,
    val userAgent: String,
    val contentDisposition: String,
    val mimeType: String,
    val contentLength: Long
) {
    /**
     * Starts empty and can be set within the module. Because it is declared in the body, it is
     * left out of equals, hashCode and copy.
     */
    internal var filename: String = ""
}
