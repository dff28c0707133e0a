/*
 * Bridges the download component's bottom-sheet and forced-option callbacks back to the owning
 * plugin. Each callback is forwarded unchanged to a static helper on FileManagementPlugin, with
 * the held plugin instance as the first argument, so the plugin decides which options are listed
 * and which one is forced.
 */
package ai.meldavex.allianz.plugins.filemanagement;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption;
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate;

import java.util.List;

public final class BottomSheetOptionsAdapter implements DownloadBottomSheetBuilderDelegate, DownloadForceOptionDelegate {

    /**
     * The instance passed first to both forwarded helpers; it is fixed at construction.
     */
    public final FileManagementPlugin plugin;

    public BottomSheetOptionsAdapter(FileManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List getItemList(DownloadRequestData requestData, boolean downloadCompleted) {
        return FileManagementPlugin.getBottomSheetItems(plugin, requestData, downloadCompleted);
    }

    @Override
    public DownloadOption getOptionShouldBeForced(DownloadRequestData requestData, boolean downloadCompleted) {
        return FileManagementPlugin.getForcedOption(plugin, requestData, downloadCompleted);
    }
}
