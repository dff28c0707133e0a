/*
 * Builds a filename for a download request by trying the Content-Disposition header, then the
 * URL's last path segment, then a timestamp. It then reconciles the extension with the request's
 * MIME type through the platform MimeTypeMap. Each private helper returns null when it finds
 * nothing, which lets guessFilename fall through to the next source.
 */
package ai.meldavex.allianz.plugins.filemanagement.util

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.MimeTypeMap
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object DownloadManagerUtil {

    private const val DEFAULT_FILENAME_BASE = "downloadfile"

    private fun generateUniqueFilename(): String {
        // The timestamp has one-second resolution in the default locale, so two calls in the same
        // second produce the same name.
        return DEFAULT_FILENAME_BASE + "_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    }

    private fun guessFilenameFromUrl(url: String): String? {
        if (url.startsWith("data")) return null
        val filenameWithQuery = Uri.decode(url)
        val qPos = filenameWithQuery?.indexOf('?') ?: return null
        val filenameWithPossibleSlash = if (qPos > 0) filenameWithQuery.substring(0, qPos) else filenameWithQuery
        if (filenameWithPossibleSlash.endsWith("/")) return null
        val slashPos = filenameWithPossibleSlash.lastIndexOf('/') + 1
        return if (slashPos > 0) filenameWithPossibleSlash.substring(slashPos) else null
    }

    @SuppressLint("DefaultLocale")
    fun guessFilename(data: DownloadRequestData): String {
        var filename = guessFilenameFromContentDisposition(data.contentDisposition)
        filename = filename ?: guessFilenameFromUrl(data.url)
        filename = filename ?: generateUniqueFilename()

        // check extension
        var extension: String?
        val dotPos = filename.indexOf('.')
        if (dotPos < 0) {
            // first check if mimeType is not ambigous
            val mtm = MimeTypeMap.getSingleton()

            extension = mtm.getExtensionFromMimeType(data.mimeType)
            extension = if (extension != null) "." + extension else null

            if (extension == null) {
                extension = when {
                    data.mimeType.lowercase().startsWith("text/") -> {
                        if (data.mimeType == "text/html") ".html"
                        else ".txt"
                    }
                    else -> ".bin"
                }
            }

        } else {
            // extension present, check if mimeType has same extension
            val providedExtension = filename.substring(filename.lastIndexOf('.') + 1)
            val mtm = MimeTypeMap.getSingleton()

            val filenameProvidedExtensionTypes = mtm.getMimeTypeFromExtension(providedExtension)
            // The base name is cut at the first dot, but the extension checked is the one after
            // the last dot. If the map assigns that extension to a different MIME type, the
            // request type's extension replaces the whole suffix, so photo.old.png sent as
            // image/jpeg keeps only "photo" plus the jpeg extension. Otherwise the suffix from the
            // first dot is kept.
            if (filenameProvidedExtensionTypes != null && filenameProvidedExtensionTypes != data.mimeType) {
                // if not, find a better match

                extension = mtm.getExtensionFromMimeType(data.mimeType)
                extension = if (extension != null) "." + extension else null
            } else {
                extension = null
            }

            if (extension == null) {
                // same mimeType and extension pair => keep existing pair
                extension = filename.substring(dotPos)
            }

            filename = filename.substring(0, dotPos)
        }

        return filename + extension
    }

    /**
     * Group 2 captures a quoted value and group 3 an unquoted one after an optional charset'lang'
     * prefix, as in filename*=UTF-8''a.pdf. Only the first match counts, and an unmatched group is
     * empty, so a blank result becomes null.
     */
    private var FILENAME_PATTERN = Regex("filename[^;=\\n]*=(?:(\\\\?['\"])(.*?)\\1|(?:[^\\s]+'.*?')?([^;\\n]*))")

    private fun guessFilenameFromContentDisposition(contentDisposition: String) =
        FILENAME_PATTERN.find(contentDisposition)?.let {
            val filename = it.groupValues.getOrNull(2)
            (if (filename.isNullOrBlank()) it.groupValues.getOrNull(3) else filename)
                .takeIf { it.isNullOrBlank() == false }
        }
}
