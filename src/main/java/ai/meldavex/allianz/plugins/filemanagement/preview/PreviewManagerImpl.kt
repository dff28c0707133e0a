/*
 * Shows a file fetched by DownloadManager inside a PreviewDialog. showDialog must run before
 * preview, because preview reads the binding of the dialog opened there. A missing URI, an
 * undecodable image or a PDF load error all end in showError, which shows a toast and closes the
 * dialog.
 */
package ai.meldavex.allianz.plugins.filemanagement.preview

import ai.meldavex.allianz.plugins.filemanagement.FileDownloadManager
import ai.meldavex.allianz.plugins.filemanagement.dialog.PreviewDialog
import ai.meldavex.allianz.plugins.filemanagement.preview.PreviewManager.PreviewType
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import android.app.DownloadManager
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.core.view.isVisible

class PreviewManagerImpl(
    private val globalPluginAccessPoint: GlobalPluginAccessPoint,
    private val downloadManager: DownloadManager?,
    private val fdm: FileDownloadManager,
) : PreviewManager {

    private var dialog: PreviewDialog? = null

    override fun showDialog() {
        // Closes any earlier dialog so that only the newest one is held in dialog.
        dialog?.dismissAllowingStateLoss()
        dialog = PreviewDialog().also {
            // showNow commits at once, so the dialog is added before this returns rather than
            // later.
            it.showNow(globalPluginAccessPoint.activity.supportFragmentManager, PreviewDialog.TAG)
        }
    }

    override fun preview(downloadId: Long, type: PreviewType) {
        // With no open dialog, or with its view destroyed, nothing is shown and no error is
        // raised.
        val binding = dialog?.binding ?: return
        val uri = downloadManager?.getUriForDownloadedFile(downloadId) ?: return showError()
        when (type) {
            PreviewType.IMAGE -> {
                // Errors opening the stream are swallowed, and decodeStream returns null for data
                // it cannot decode; both lead to showError.
                val bitmap = runCatching {
                    globalPluginAccessPoint.activity.contentResolver.openInputStream(uri)
                        ?.use { BitmapFactory.decodeStream(it) }
                }.getOrNull() ?: return showError()
                binding.previewImage.setImageBitmap(bitmap)
                binding.previewImage.isVisible = true
                binding.progressBar.isVisible = false
            }
            PreviewType.PDF -> {
                // The progress bar stays until the PDF reports that it has loaded.
                binding.previewPdf.isVisible = true
                binding.previewPdf.fromUri(uri)
                    .onLoad { binding.progressBar.isVisible = false }
                    .onError { showError() }
                    .load()
            }
        }
    }

    /** Hides the progress bar and tells the user the file cannot be shown. */
    private fun showError() {
        dialog?.binding?.progressBar?.isVisible = false
        Toast.makeText(globalPluginAccessPoint.activity, fdm.resources.previewError, Toast.LENGTH_LONG).show()
        dialog?.dismissAllowingStateLoss()
    }
}
