/*
 * Turns each file download notification into a DownloadRequestData and hands it to the listener.
 * It reports the download as overridden.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadRequestListener
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate

class FileDownloadDelegateImpl(private val listener: OnDownloadRequestListener): FileDownloadDelegate {
    override fun shouldOverrideFileDownload(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long): Boolean {
        // The new request's filename starts empty.
        val data = DownloadRequestData(
            url,
            userAgent,
            contentDisposition,
            mimeType,
            contentLength
        )
        listener.onDownloadRequest(data)
        // Returns true for every request, whatever the listener does with it.
        return true
    }
}
