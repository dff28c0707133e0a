/*
 * Lists the actions a user can take on a download. Each action carries a destination folder and a
 * notification mode, which DownloadInfo reads to decide on notifying.
 */
package ai.meldavex.allianz.plugins.filemanagement.data

import androidx.annotation.Keep

@Keep
@Suppress("unused")
enum class FileOption(
    internal var downloadDestination: DownloadDestination = DownloadDestination.DOWNLOAD_FOLDER,
    internal var notificationMode: NotificationMode = NotificationMode.NOTIFY_ON_COMPLETE
) : DownloadOption {
    SEND_FILE,
    DOWNLOAD_FILE,
    /**
     * This is the only entry that overrides both defaults. It saves to the cache folder without
     * notifying, so shouldShowNotification is false for it.
     */
    PREVIEW_FILE(
        downloadDestination = DownloadDestination.CACHE_FOLDER,
        notificationMode = NotificationMode.NO_NOTIFICATION
    ),

    OPEN_FILE;

    @Keep
    enum class DownloadDestination {
        DOWNLOAD_FOLDER,
        CACHE_FOLDER
    }

    @Keep
    enum class NotificationMode {
        NOTIFY_ON_COMPLETE,
        NO_NOTIFICATION
    }
}
