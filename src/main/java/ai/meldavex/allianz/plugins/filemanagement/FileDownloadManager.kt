/*
 * Declares the contract for a file-download component. It exposes a download delegate and a
 * JavaScript interface injection, a register/unregister pair for a broadcast receiver, and setters
 * that plug in delegates for request data, filenames, bottom sheets, forced options and the
 * download process. Resources groups the user-facing strings, which default to localized string
 * resources. The whole Resources object can be replaced, or single strings overridden.
 */
package ai.meldavex.allianz.plugins.filemanagement

import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection

import android.content.Context

interface FileDownloadManager {
    val fileDownloadDelegate: FileDownloadDelegate
    val fileDownloadJsInterface: JsInterfaceInjection
    fun registerBroadCastReceiver()
    fun unregisterBroadcastReceiver()
    fun setDownloadProcessDelegate(downloadProcessDelegate: DownloadProcessDelegate)
    fun setDownloadRequestDataDelegate(downloadRequestDataDelegate: DownloadRequestDataDelegate)
    fun setDownloadManagerRequestDelegate(downloadManagerRequestDelegate: DownloadManagerRequestDelegate)
    fun setDownloadBottomSheetBuilderDelegate(downloadBottomSheetBuilderDelegate: DownloadBottomSheetBuilderDelegate)
    fun setDownloadFilenameDelegate(downloadFilenameDelegate: DownloadFilenameDelegate)
    fun setDownloadForceOptionDelegate(downloadForceOptionDelegate: DownloadForceOptionDelegate)

    /**
     * Mutable, so a caller can swap in a Resources built with other text at any time.
     */
    var resources: Resources

    /**
     * Each default is read from the context once, at construction. Named arguments or later
     * assignment override individual strings. Because context is a primary-constructor property of
     * a data class, it takes part in equals, hashCode, toString and copy, so two instances with
     * the same strings but different contexts are not equal.
     */
    data class Resources(
        private val context: Context,
        var previewError: String = context.getString(R.string.file_download_manager_cannot_preview),
        var copiedLink: String = context.getString(R.string.file_download_manager_copied_link),
        var copied: String = context.getString(R.string.file_download_manager_copied),
        var downloadError: String = context.getString(R.string.file_download_manager_download_error),
        var error: String = context.getString(R.string.file_download_manager_error),
        var openFile: String = context.getString(R.string.file_download_manager_open_file),
        var sendFileTo: String = context.getString(R.string.file_download_manager_send_file),
        var permissionDialogSubmit: String = context.getString(R.string.file_download_manager_permission_dialog_submit),
        var permissionDialogMessage: String = context.getString(R.string.file_download_manager_permission_dialog_message),
        var permissionDialogTitle: String = context.getString(R.string.file_download_manager_permission_dialog_title),
        var downloadComplete: String = context.getString(R.string.file_download_manager_download_complete),
        var downloading: String = context.getString(R.string.file_download_manager_downloading)
    )
}
