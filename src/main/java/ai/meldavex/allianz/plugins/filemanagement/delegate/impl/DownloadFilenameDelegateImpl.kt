/*
 * Returns the generated filename unchanged, ignoring the request data.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate

class DownloadFilenameDelegateImpl : DownloadFilenameDelegate {
    /**
     * Whatever name was generated becomes the final filename.
     */
    override fun getFilename(requestData: DownloadRequestData, generatedFilename: String) =
        generatedFilename
}
