/*
 * Supplies request headers and request-data overrides to the download component. Each call is
 * forwarded, with the held plugin instance, to a static helper on FileManagementPlugin, and the
 * helper's result is returned unchanged.
 */
package ai.meldavex.allianz.plugins.filemanagement;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate;
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate;

import java.util.Map;

public final class FileManagementRequestAdapter implements DownloadRequestDataDelegate, DownloadManagerRequestDelegate {

    public final FileManagementPlugin plugin;

    public FileManagementRequestAdapter(FileManagementPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public Map getRequestHeaders() {
        return FileManagementPlugin.getRequestHeaders(plugin);
    }

    /**
     * This uses shouldOverrideRequest, whereas FilenameDelegateAdapter sends the same callback
     * through shouldOverrideRequestCopy.
     */
    @Override
    public DownloadRequestData shouldOverrideDownloadRequestData(DownloadRequestData requestData) {
        return FileManagementPlugin.shouldOverrideRequest(plugin, requestData);
    }
}
