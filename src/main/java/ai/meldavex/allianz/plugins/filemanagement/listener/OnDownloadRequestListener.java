/*
 * Callback that receives the data of one download request.
 */
package ai.meldavex.allianz.plugins.filemanagement.listener;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

public interface OnDownloadRequestListener {

    void onDownloadRequest(DownloadRequestData downloadRequestData);
}
