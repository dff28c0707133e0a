package ai.meldavex.allianz.plugins.filemanagement.delegate;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadResponseData;

import androidx.annotation.Keep;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

/**
 * Interface for overriding download process.
 */
@Keep
public interface DownloadProcessDelegate {

    /**
     * Whether download process should be overridden or not.
     *
     * @param downloadRequestData information required for download.
     * @param callback is a callback where the data response should be returned after performing download process.
     * @return true if download process should be override, otherwise false.
     */
    boolean shouldOverrideDownloadProcess(DownloadRequestData downloadRequestData, Function1<? super DownloadResponseData, Unit> callback);
}
