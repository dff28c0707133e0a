/*
 * Handles WebView file chooser requests and download starts, and has setters for a
 * FileChooserHolder client and a PresenterHolder download delegate.
 */
package app.framework.core;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import app.bridge.FileChooserHolder;
import app.bridge.PresenterHolder;

public interface WebChromeHandler {
    /**
     * Under WebChromeClient's contract, filePathCallback must get a value, or null to cancel,
     * before the WebView opens another chooser.
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void setClient(FileChooserHolder browserDialogListener);

    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    void setDownloadDelegate(PresenterHolder presenterHolder);
}
