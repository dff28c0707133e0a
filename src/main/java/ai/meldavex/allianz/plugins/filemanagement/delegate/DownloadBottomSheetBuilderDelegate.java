package ai.meldavex.allianz.plugins.filemanagement.delegate;

import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheetItem;
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Interface for download bottom sheet builder delegate
 */
@Keep
public interface DownloadBottomSheetBuilderDelegate {

    /**
     * Gets item list of the download bottom sheet
     * @param downloadRequestData the current download request data
     * @param canPreview whether the file can be previewed
     * @return a list of download bottom sheet item
     */
    List<DownloadBottomSheetItem> getItemList(DownloadRequestData downloadRequestData, boolean canPreview);
}
