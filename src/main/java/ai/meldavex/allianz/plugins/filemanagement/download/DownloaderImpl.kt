/*
 * Routes a web page's download request to one of several save paths and reports each outcome to
 * the listener. download first offers the request to the process delegate. If the delegate
 * declines, it splits on the URL: data URLs are decoded here, blob URLs are handed to a script in
 * the active section, and any other URL is enqueued with the system DownloadManager. Decoded bytes
 * go through processCustomDownload, which writes them into the public Downloads folder and
 * registers the file with DownloadManager to obtain an id. The blob script posts its result
 * through the JS interface callback set in init, which feeds processBlobDownload.
 */
package ai.meldavex.allianz.plugins.filemanagement.download

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadResponseData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate
import ai.meldavex.allianz.plugins.filemanagement.helper.UriHelper
import ai.meldavex.allianz.plugins.filemanagement.js.BasicScripts
import ai.meldavex.allianz.plugins.filemanagement.js.FileDownloadJsInterface
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadListener
import ai.meldavex.allianz.plugins.filemanagement.util.Base64Helper
import ai.meldavex.allianz.plugins.filemanagement.util.addCompletedDownloadKtx
import ai.meldavex.allianz.plugins.filemanagement.util.versionCodeIsOrAbove
import ai.meldavex.mobile.framework.MainScreenActivity
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot
import android.app.DownloadManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.CookieManager
import androidx.core.content.FileProvider
import com.google.gson.Gson
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.net.URLDecoder

class DownloaderImpl(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val downloadManager: DownloadManager?,
    private val fileDownloadJsInterface: FileDownloadJsInterface,
    private val listener: OnDownloadListener,
    override var downloadProcessDelegate: DownloadProcessDelegate,
    override var downloadManagerRequestDelegate: DownloadManagerRequestDelegate,
) : Downloader {

    init {
        fileDownloadJsInterface.onResult = {
            globalPluginAccessPoint.activity.lifecycleScope.launch {
                processBlobDownload(it)
            }
        }
    }

    override suspend fun download(info: DownloadInfo) {
        // If the delegate returns true it owns the download and nothing below runs; any data it
        // hands back through the lambda is saved like a decoded data URL.
        if (downloadProcessDelegate.shouldOverrideDownloadProcess(info.requestData) { data ->
                processCustomDownload(info, data)
            }) return

        // The order matters: the delegate comes first, then the "data" and "blob" prefixes, and
        // any other URL falls through to the system downloader.
        if (info.requestData.url.startsWith("data")) {
            downloadDataString(info)
            return
        } else if (info.requestData.url.startsWith("blob")) {
            downloadBlob(info)
            return
        }

        defaultDownload(info)
    }

    private fun downloadDataString(info: DownloadInfo) {
        // CSV is tested before ICS, so a CSV data URL whose text contains both calendar markers is
        // still saved as CSV; anything that is neither is treated as base64.
        val isCsv = info.requestData.url.startsWith("data:text/csv")
        val isICS = info.requestData.url.isIcs()
        when {
            isCsv -> downloadCsv(info)
            isICS -> downloadIcs(info)
            else -> downloadBase64(info)
        }
    }

    private fun downloadBlob(info: DownloadInfo) {
        val mainActivity = globalPluginAccessPoint.activity as MainScreenActivity
        // Uses the controller at the active section index, falling back to the login section when
        // the index is out of range; with no controller, no script runs and no listener callback
        // fires.
        val currentSectionController = mainActivity.let {
            val index = it.sectionNavigationController.activeSectionIndex
            it.sectionControllers.getOrNull(index) ?: it.loginSectionController
        }

        // The script's result arrives later and asynchronously through
        // fileDownloadJsInterface.onResult, not as a return value here.
        currentSectionController?.runScript(JsInjectionSingleShot(BasicScripts.getBase64StringFromBlobUrlScript(info)))
    }

    private fun defaultDownload(info: DownloadInfo) {
        if (info.shouldShowNotification) {
            listener.onDownloadStarted(info)
        }

        val request = DownloadManager.Request(Uri.parse(info.requestData.url))
        // Cookies for this URL are taken from the WebView cookie store, so the system downloader
        // sends the same session cookies as the page.
        val cookies = CookieManager.getInstance().getCookie(info.requestData.url)
        val notificationSetting = if (info.shouldShowNotification) {
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        } else {
            DownloadManager.Request.VISIBILITY_HIDDEN
        }
        request.apply {
            setMimeType(info.requestData.mimeType)
            addRequestHeader("cookie", cookies)
            addRequestHeader("User-Agent", info.requestData.userAgent)
            addRequestHeader("Accept", "*/*")
            setDescription("Downloading a document...")
            setNotificationVisibility(notificationSetting)
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                info.requestData.filename
            )
            // Delegate headers are added after the fixed ones, so they are appended to the request
            // as well.
            downloadManagerRequestDelegate.requestHeaders.forEach { addRequestHeader(it.key, it.value) }
        }
        val id = downloadManager?.enqueue(request)
        if (id != null) {
            listener.onDownloadAdded(id, info)
        } else {
            listener.onDownloadError()
        }
    }

    private fun downloadBase64(info: DownloadInfo) {
        val url = info.requestData.url
        // If parsing or byte extraction yields null, the method returns without any listener
        // callback.
        Base64Helper.parse(url)?.let {
            Base64Helper.getBytes(it)?.let { bytes ->
                processCustomDownload(
                    info,
                    DownloadResponseData(
                        bytes = bytes,
                        mimeType = info.requestData.mimeType,
                        contentLength = info.requestData.contentLength,
                    )
                )
            }
        }
    }

    private fun downloadCsv(info: DownloadInfo) {
        // A URL that does not match the CSV pattern is reported as an error. The decoded text is
        // re-encoded as UTF-8 whatever charset the URL declared.
        val content = decodeCsvString(info) ?: run { listener.onDownloadError(); return }
        processCustomDownload(
            info,
            DownloadResponseData(
                bytes = content.toByteArray(charset = Charsets.UTF_8),
                mimeType = info.requestData.mimeType,
                contentLength = info.requestData.contentLength,
            )
        )
    }

    @Suppress("RegExpRedundantEscape")
    private fun downloadIcs(info: DownloadInfo) {
        // Group 1 captures everything after the first comma that follows a charset parameter. For
        // example, "data:text/calendar;charset=utf-8,BEGIN%3AVCALENDAR" gives "BEGIN%3AVCALENDAR",
        // which decodes to "BEGIN:VCALENDAR". A URL without a charset parameter does not match.
        val pattern = """data:\w+/\w+;charset=[A-Za-z0-9\-]*,(.*)"""
        val match = pattern.toRegex().find(info.requestData.url)
        val encoded = match?.groupValues?.getOrNull(1) ?: run { listener.onDownloadError(); return }
        val content = URLDecoder.decode(encoded, guessCharset(info))
        processCustomDownload(
            info,
            DownloadResponseData(
                bytes = content.toByteArray(charset = Charsets.UTF_8),
                mimeType = info.requestData.mimeType,
                contentLength = info.requestData.contentLength,
            )
        )
    }

    /**
     * Returns the token between ";charset=" and the next comma, so ";charset=ISO-8859-1," gives
     * "ISO-8859-1". When there is no such parameter, it falls back to "utf-8".
     */
    private fun guessCharset(info: DownloadInfo): String {
        val charsetPattern = ";charset=([A-Za-z0-9\\-]*),"
        val charsetRegex = charsetPattern.toRegex()
        val charsetMatch = charsetRegex.find(info.requestData.url)
        return charsetMatch?.groupValues?.getOrNull(1) ?: "utf-8"
    }

    private fun decodeCsvString(info: DownloadInfo): String? {
        // This has the same shape as the ICS pattern but is fixed to text/csv. URLDecoder then
        // turns "+" into a space and each %XX into a byte in the guessed charset.
        val pattern = """data:text/csv;charset=[A-Za-z0-9\-]*,(.*)"""
        val regex = Regex(pattern)

        val matchResult = regex.find(info.requestData.url)

        val dataPart = matchResult?.groupValues?.getOrNull(1)

        return if (dataPart != null) {
            URLDecoder.decode(dataPart, guessCharset(info))
        } else {
            null
        }
    }

    /**
     * Expects JSON from the blob script with a "base64" field, holding a data URL, and a
     * "downloadInfo" field, holding a serialized DownloadInfo. Any exception during parsing or
     * saving is logged and reported as a download error.
     */
    internal fun processBlobDownload(json: String) {
        try {
            val data = JSONObject(json)
            val base64 = data.getString("base64") ?: return
            val downloadInfoJson = data.getString("downloadInfo") ?: return
            val downloadInfo = Gson().fromJson(downloadInfoJson, DownloadInfo::class.java)
            // The URL is replaced by the base64 data, and filename is set again on the copy so it
            // keeps the original request's name.
            val requestData = downloadInfo.requestData.copy(url = base64).also { it.filename = downloadInfo.requestData.filename }
            downloadBase64(downloadInfo.copy(requestData = requestData))
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onDownloadError()
        }
    }

    /**
     * Steps in order: notify start, create the Downloads entry, write the bytes, resolve a file
     * path, then register it. If entry creation returns null, the method stops with no error
     * callback.
     */
    private fun processCustomDownload(info: DownloadInfo, data: DownloadResponseData) {
        if (info.shouldShowNotification) {
            listener.onDownloadStarted(info)
        }
        val contentResolver = globalPluginAccessPoint.activity.applicationContext.contentResolver
        val newFileUri =
            safeCreateFileDownloadFolder(contentResolver, info.requestData.filename, data.mimeType) ?: return
        contentResolver.openOutputStream(newFileUri)?.use { os ->
            os.write(data.bytes)
        }

        val realPath = UriHelper.getRealPathFrom(globalPluginAccessPoint.activity, newFileUri)
        Log.d("FileDownloadManager", "#processCustomDownload: realPath = $realPath")
        val id = addCompletedDownload(File(realPath), data.mimeType, info.shouldShowNotification)
        if (id != null) {
            // The bytes are already written, so added and complete are both reported at once with
            // the same id.
            listener.onDownloadAdded(id, info)
            listener.onDownloadComplete(id)
        } else {
            listener.onDownloadError()
        }
    }

    // Tries a second time when the first attempt fails with IllegalStateException.
    private fun safeCreateFileDownloadFolder(
        contentResolver: ContentResolver,
        filename: String,
        mimeType: String
    ): Uri? {
        return try {
            createFileInDownloadFolder(contentResolver, filename, mimeType)
        } catch (e: IllegalStateException) {
            createFileInDownloadFolder(contentResolver, filename, mimeType)
        }
    }

    private fun addCompletedDownload(file: File, mimeType: String, visible: Boolean): Long? {
        // Any exception from registration becomes a null id, which the caller reports as an error.
        val id = try {
            downloadManager?.addCompletedDownloadKtx(
                file.name,
                file.name,
                mimeType,
                file.absolutePath,
                file.length(),
                visible,
            )
        } catch (e: Exception) {
            null
        }

        // For hidden downloads, this broadcasts ACTION_DOWNLOAD_COMPLETE with the id itself.
        if (!visible) {
            val intent = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
            globalPluginAccessPoint.activity.sendBroadcast(intent)
        }
        return id
    }

    private fun createFileInDownloadFolder(
        contentResolver: ContentResolver,
        fileName: String,
        mimeType: String
    ): Uri? {
        // On API 29 and above the entry is created through MediaStore; below that, a File in the
        // public Downloads folder is exposed through the app's FileProvider.
        return when {
            versionCodeIsOrAbove(Build.VERSION_CODES.Q) -> insertNewFileApi29(
                contentResolver,
                fileName,
                mimeType
            )

            else -> insertNewFile(fileName)
        }
    }

    private fun insertNewFile(fileName: String): Uri? {
        val downloadsFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val authority = globalPluginAccessPoint.activity.packageName + ".fileprovider"
        // An empty name is replaced by a timestamped one.
        val finalFileName = if (fileName.isNotEmpty()) fileName else "allianz_file_" + System.currentTimeMillis()
        val file = File(downloadsFolder, finalFileName)
        // Comparing canonical paths rejects names such as "../x" that would resolve outside
        // Downloads; in that case null is returned.
        if (!file.canonicalPath.startsWith(downloadsFolder.canonicalPath + File.separator)) return null
        return FileProvider.getUriForFile(globalPluginAccessPoint.activity, authority, file)
    }

    private fun insertNewFileApi29(
        contentResolver: ContentResolver,
        fileName: String,
        mimeType: String
    ): Uri? {
        // RELATIVE_PATH places the row under Downloads. insert returns null if the provider
        // refuses it.
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        return contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
    }

    /**
     * For content URIs, this reads column 0 of the first row of the DATA projection; for other
     * schemes, it returns the URI's path.
     */
    private fun getRealPath(contentResolver: ContentResolver, uri: Uri): String? {
        var result: String? = null
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            cursor?.use { c ->
                c.moveToFirst()
                result = c.getString(0)
            }
        } else {
            result = uri.path
        }

        return result
    }

    /**
     * Forwards a completion id to the listener unchanged.
     */
    override fun onDownloadId(id: Long) {
        listener.onDownloadComplete(id)
    }

    /**
     * Both substrings must appear somewhere in the URL, and the match is case-sensitive.
     */
    private fun String.isIcs() = contains("BEGIN") && contains("CALENDAR")

}
