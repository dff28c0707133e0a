package ai.meldavex.allianz.plugins.filemanagement.data;

import androidx.annotation.Keep;

/**
 * Interface for download options.
 */
@Keep
public interface DownloadOption {

}
