package ai.meldavex.allianz.plugins.filemanagement.download;

import kotlin.coroutines.Continuation;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadInfo;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate;
import ai.meldavex.allianz.plugins.filemanagement.listener.OnDownloadIdListener;

import kotlin.Unit;

/**
 * Downloads files and also receives download IDs through OnDownloadIdListener.
 */
public interface Downloader extends OnDownloadIdListener {

    /**
     * Register a DownloadProcessDelegate to override download file performing by the Downloader.
     */
    void setDownloadProcessDelegate(DownloadProcessDelegate delegate);

    /**
     * Returns the delegate last set with setDownloadProcessDelegate.
     */
    DownloadProcessDelegate getDownloadProcessDelegate();

    /**
     * Register a DownloadManagerRequestDelegate to override DownloadManager.Request.
     * The headers of the DownloadManager.Request can be set.
     */
    void setDownloadManagerRequestDelegate(DownloadManagerRequestDelegate delegate);

    /**
     * Returns the delegate that supplies headers for each DownloadManager.Request.
     */
    DownloadManagerRequestDelegate getDownloadManagerRequestDelegate();

    /**
     * Download file that is pointed from the DownloadInfo param.
     */
    Object download(DownloadInfo downloadInfo, Continuation<? super Unit> cont);

}
