/*
 * Builds the bottom sheet choices by filtering the default item list, dropping the preview action
 * when previewing is unavailable.
 */
package ai.meldavex.allianz.plugins.filemanagement.delegate.impl

import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheet
import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheetItem
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.data.FileOption
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate

class DownloadBottomSheetBuilderDelegateImpl : DownloadBottomSheetBuilderDelegate {
    override fun getItemList(requestData: DownloadRequestData, canPreviewFile: Boolean): List<DownloadBottomSheetItem> {
        // Non-action items and non-preview actions always pass. A PREVIEW_FILE action passes only
        // when canPreviewFile is true. For example, with false, only that action is removed.
        val shouldIncludeItem = { item: DownloadBottomSheetItem ->
            item !is DownloadBottomSheetItem.Action || item.option != FileOption.PREVIEW_FILE || canPreviewFile
        }

        return DownloadBottomSheet.defaultItemList.filter(shouldIncludeItem)
    }
}
