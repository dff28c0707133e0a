package ai.meldavex.allianz.plugins.filemanagement.delegate;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption;
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

/**
 * Interface for setup download or force option.
 */
public interface DownloadForceOptionDelegate {

    /**
     * Gets forced option that will perform.
     *
     * @param downloadRequestData information required for download.
     * @param canPreview whether the file can be previewed
     * @return the option that will perform
     */
    DownloadOption getOptionShouldBeForced(DownloadRequestData downloadRequestData, boolean canPreview);
}
