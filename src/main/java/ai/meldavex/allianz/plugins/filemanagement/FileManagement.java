/*
 * Contract for a download facility that is customised by injection. Callers supply a Resources
 * object and six kinds of delegate through setters, and read the Resources back through the
 * getter. One adapter class can implement two delegate interfaces, so the same object may go to
 * two setters. For example, a BottomSheetOptionsAdapter can serve both the bottom-sheet builder
 * and the force-option setters.
 */
package ai.meldavex.allianz.plugins.filemanagement;

import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate;

public interface FileManagement {
    FileDownloadManager.Resources getResources();

    void setDownloadBottomSheetBuilderDelegate(DownloadBottomSheetBuilderDelegate delegate);

    void setDownloadFilenameDelegate(DownloadFilenameDelegate delegate);

    void setDownloadForceOptionDelegate(DownloadForceOptionDelegate delegate);

    void setDownloadManagerRequestDelegate(DownloadManagerRequestDelegate delegate);

    void setDownloadProcessDelegate(DownloadProcessDelegate delegate);

    void setDownloadRequestDataDelegate(DownloadRequestDataDelegate delegate);

    void setResources(FileDownloadManager.Resources resources);
}
