package ai.meldavex.allianz.plugins.filemanagement.delegate;

import java.util.Map;

/**
 * Interface for set download manager request headers.
 */
public interface DownloadManagerRequestDelegate {

    /**
     * Gets request headers.
     *
     * @return request headers.
     */
    Map<String, String> getRequestHeaders();
}
