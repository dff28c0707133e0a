package ai.meldavex.allianz.plugins.filemanagement.download

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadIdListener

/**
 * Downloads files and also receives download IDs through OnDownloadIdListener.
 */
interface Downloader : OnDownloadIdListener {

    /**
     * Register a DownloadProcessDelegate to override download file performing by the Downloader.
     */
    var downloadProcessDelegate: DownloadProcessDelegate

    /**
     * Register a DownloadManagerRequestDelegate to override DownloadManager.Request.
     * The headers of the DownloadManager.Request can be set.
     */
    var downloadManagerRequestDelegate: DownloadManagerRequestDelegate

    /**
     * Download file that is pointed from the DownloadInfo param.
     */
    suspend fun download(info: DownloadInfo)

}
