/*
 * Callback for a download's lifecycle: start with its info, registration under an id, completion
 * by id, and an error with no details.
 */
package ai.meldavex.allianz.plugins.filemanagement.listener;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo;

public interface OnDownloadListener {


    void onDownloadStarted(DownloadInfo downloadInfo);

    void onDownloadAdded(long downloadId, DownloadInfo downloadInfo);

    void onDownloadComplete(long downloadId);

    void onDownloadError();
}
