/*
 * Declares the actions a caller can take on a download. It opens, previews or sends a downloaded
 * file by its id and MIME type, copies, shares or opens a request's link, and shows toasts. A
 * toast takes either a string resource id or literal text.
 */
package ai.meldavex.allianz.plugins.filemanagement.helper;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

import androidx.annotation.StringRes;

public interface FileDownloadHelper {

    void openFile(long downloadId, String mimeType);

    void previewFile(long downloadId, String mimeType);

    void sendFile(long downloadId, String mimeType);

    void makeToast(@StringRes int stringId);

    void copyLink(DownloadRequestData requestData);

    void shareLink(DownloadRequestData requestData);

    void makeToast(String message);

    void showDownloadCompleteToast();

    void openLink(DownloadRequestData requestData);
}
