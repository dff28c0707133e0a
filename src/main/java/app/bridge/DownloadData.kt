/*
 * Immutable value holding a download's URL, MIME type, user agent and content disposition.
 */
package app.bridge

data class DownloadData(
    val url: String,
    val mimeType: String,
    val userAgent: String,
    val contentDisposition: String
)
