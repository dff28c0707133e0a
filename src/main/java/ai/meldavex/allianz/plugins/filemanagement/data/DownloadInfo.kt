/*
 * Pairs a download request with its chosen option, and derives whether completion should raise a
 * notification.
 */
package ai.meldavex.allianz.plugins.filemanagement.data

import androidx.annotation.Keep

@Keep
data class DownloadInfo(val requestData: DownloadRequestData, val option: FileOption) {
    val shouldShowNotification = option.notificationMode == FileOption.NotificationMode.NOTIFY_ON_COMPLETE
}
