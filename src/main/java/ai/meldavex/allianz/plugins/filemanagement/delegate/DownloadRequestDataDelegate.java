package ai.meldavex.allianz.plugins.filemanagement.delegate;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

import androidx.annotation.Keep;

/**
 * Interface for override download request data before calling request.
 */
@Keep
public interface DownloadRequestDataDelegate {

    /**
     * Override download request data before perform the download request.
     *
     * @param downloadRequestData information required for download.
     * @return a DownloadRequestData override.
     */
    DownloadRequestData shouldOverrideDownloadRequestData(DownloadRequestData downloadRequestData);

}
