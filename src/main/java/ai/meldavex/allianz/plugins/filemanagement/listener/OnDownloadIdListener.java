/*
 * Callback that receives a single download id as a long.
 */
package ai.meldavex.allianz.plugins.filemanagement.listener;

public interface OnDownloadIdListener {

    void onDownloadId(long downloadId);
}
