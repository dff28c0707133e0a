/*
 * Forwards filename resolution and request-data overrides to static helpers on
 * FileManagementPlugin, passing the held plugin instance first so that the plugin decides the
 * final filename.
 */
package ai.meldavex.allianz.plugins.filemanagement;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate;

public final class FilenameDelegateAdapter implements DownloadRequestDataDelegate, DownloadFilenameDelegate {

    public final FileManagementPlugin plugin;

    public FilenameDelegateAdapter(FileManagementPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * newFullFilename is passed through untouched, and the helper's return value becomes the
     * result.
     */
    @Override
    public String getFilename(DownloadRequestData requestData, String newFullFilename) {
        return FileManagementPlugin.getFilename(plugin, requestData, newFullFilename);
    }

    /**
     * This is routed to shouldOverrideRequestCopy, a different helper from the one
     * FileManagementRequestAdapter uses for this callback.
     */
    @Override
    public DownloadRequestData shouldOverrideDownloadRequestData(DownloadRequestData requestData) {
        return FileManagementPlugin.shouldOverrideRequestCopy(plugin, requestData);
    }
}
