/*
 * Callback that receives the download option a user chose.
 */
package ai.meldavex.allianz.plugins.filemanagement.listener;

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadOption;

public interface OnOptionChooseListener {

    void onOptionChoose(DownloadOption option);
}
