/*
 * Carries out user actions on a download request or a finished download through Android intents,
 * the clipboard and toasts, all against the activity from the global plugin access point. File
 * actions look up a content URI by download id through the optional DownloadManager, while link
 * actions use only the request URL. Texts come from the file download manager's resources, except
 * the no-app message, which is a string resource.
 */
package ai.meldavex.allianz.plugins.filemanagement.helper

import ai.meldavex.allianz.plugins.filemanagement.FileDownloadManager
import ai.meldavex.allianz.plugins.filemanagement.R
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.preview.PreviewManager
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal class FileDownloadHelperImpl(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val previewManager: PreviewManager,
    private val downloadManager: DownloadManager?,
    private val fdm: FileDownloadManager,
) : FileDownloadHelper {

    override fun copyLink(requestData: DownloadRequestData) {
        val resource = fdm.resources
        // The clip label is the copied-link text and the content is the raw URL; the confirmation
        // toast still shows when the service is not a ClipboardManager, because the cast result is
        // only used through a safe call.
        val data = ClipData.newPlainText(resource.copiedLink, requestData.url)
        (globalPluginAccessPoint.activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(data)
        Toast.makeText(globalPluginAccessPoint.activity, resource.copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves the string resource and delegates to the text overload, so both overloads show a
     * long toast.
     */
    override fun makeToast(stringId: Int) {
        val text = globalPluginAccessPoint.activity.getString(stringId)
        makeToast(text)
    }

    override fun makeToast(text: String) {
        Toast.makeText(globalPluginAccessPoint.activity, text, Toast.LENGTH_LONG).show()
    }

    override fun openFile(downloadId: Long, mimeType: String) {
        // Returns silently when there is no DownloadManager or it returns no URI for this id.
        val uri = (downloadManager?.getUriForDownloadedFile(downloadId)) ?: return

        val intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, mimeType)
        // Grants the viewing app read access to the content URI; assigning flags replaces any
        // flags set earlier.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            globalPluginAccessPoint.activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            makeToast(R.string.no_app_to_open_link)
        }
    }

    override fun openLink(requestData: DownloadRequestData) {
        val webpage: Uri = Uri.parse(requestData.url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        try {
            globalPluginAccessPoint.activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                globalPluginAccessPoint.activity,
                R.string.no_app_to_open_link,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun previewFile(downloadId: Long, mimeType: String) {
        // A supported type hands off to the preview manager and returns early, so the error toast
        // runs only when the conversion yields null.
        PreviewManager.convert(mimeType)?.let {
            previewManager.preview(downloadId, it)
            return
        }
        Toast.makeText(globalPluginAccessPoint.activity, fdm.resources.previewError, Toast.LENGTH_LONG).show()
    }

    override fun sendFile(downloadId: Long, mimeType: String) {
        val uri = (downloadManager?.getUriForDownloadedFile(downloadId)) ?: return

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
        }

        // Wrapping the intent in a chooser lets the user pick the target app under the send-to
        // title.
        globalPluginAccessPoint.activity.startActivity(
            Intent.createChooser(shareIntent, fdm.resources.sendFileTo)
        )
    }

    override fun shareLink(requestData: DownloadRequestData) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, requestData.url)
        }

        globalPluginAccessPoint.activity.startActivity(shareIntent)
    }

    override fun showDownloadCompleteToast() {
        Toast.makeText(
            globalPluginAccessPoint.activity,
            fdm.resources.downloadComplete,
            Toast.LENGTH_LONG
        ).show()
    }
}
