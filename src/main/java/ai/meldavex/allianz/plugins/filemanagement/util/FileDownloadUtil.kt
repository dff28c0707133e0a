/*
 * Derives download filenames using the platform URLUtil guesser and builds timestamped variants so
 * repeated downloads get distinct names.
 */
package ai.meldavex.allianz.plugins.filemanagement.util

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import android.webkit.URLUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/*
    helpers for filename work
 */
object FileDownloadUtil {
    private const val DEFAULT_FILE_NAME = "downloadfile"

    fun guessFileName(requestData: DownloadRequestData): String {
        // data-urls are useless for URLUtil
        val name = URLUtil.guessFileName(
            if(requestData.url.startsWith("data")) "" else requestData.url, // no use for data urls
            requestData.contentDisposition,
            requestData.mimeType
        ) ?: DEFAULT_FILE_NAME
        // A default-based name has every "downloadfile" replaced by a timestamped form, so
        // "downloadfile.bin" becomes "downloadfile_<yyyyMMdd_HHmmss>.bin".
        return if (name.startsWith(DEFAULT_FILE_NAME)) {
            name.replace(DEFAULT_FILE_NAME,"$DEFAULT_FILE_NAME" + "_" +  SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()))
        } else
            name
    }

    /**
     * Drops everything from the first dot onward and appends a space plus the current Date's
     * toString, so "a.v2.pdf" becomes "a <date text>".
     */
    fun uniqueFileNameFrom(filename: String) =
            Pattern.compile("\\..*$").matcher(filename).replaceAll("") + " " + Calendar.getInstance().time
}
