package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate

class DownloadForceOptionDelegateImpl : DownloadForceOptionDelegate {
    override fun getOptionShouldBeForced(requestData: DownloadRequestData, canPreview: Boolean): DownloadOption? {
        // Null means no option is forced, whatever canPreview says, so the normal choice flow
        // applies.
        return null
    }
}
