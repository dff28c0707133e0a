package ai.meldavex.allianz.plugins.filemanagement.delegate;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

/**
 * Interface for setup download filename.
 */
public interface DownloadFilenameDelegate {

    /**
     * Gets download filename.
     *
     * @param downloadRequestData information required for download.
     * @param currentFilename is a filename that default was generated
     * @return the filename that will represent the file downloaded.
     */
    String getFilename(DownloadRequestData downloadRequestData, String currentFilename);
}
