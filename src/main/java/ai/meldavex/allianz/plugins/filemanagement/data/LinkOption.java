package ai.meldavex.allianz.plugins.filemanagement.data;

import androidx.annotation.Keep;

/**
 * Enumeration of the Link options.
 */
@Keep
public enum LinkOption implements DownloadOption {
    /**
     * The three link actions; being a DownloadOption, each can be returned where a download option
     * is expected.
     */
    SHARE_LINK,
    COPY_LINK,
    OPEN_LINK
}
