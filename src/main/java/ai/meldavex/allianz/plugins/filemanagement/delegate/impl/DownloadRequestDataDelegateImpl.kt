/*
 * Returns the same request instance it received, so the request data passes through without any
 * override.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate

class DownloadRequestDataDelegateImpl: DownloadRequestDataDelegate {
    override fun shouldOverrideDownloadRequestData(requestData: DownloadRequestData) = requestData
}
