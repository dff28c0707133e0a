/*
 * Returns false for every request and never invokes the callback, so no response data is supplied
 * from here.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadResponseData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate

class DownloadProcessDelegateImpl : DownloadProcessDelegate {
    override fun shouldOverrideDownloadProcess(requestData: DownloadRequestData, callback: (DownloadResponseData) -> Unit) =
        false
}
