package ai.meldavex.allianz.plugins.filemanagement.preview

import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData

/** Shows a downloaded image or PDF in the preview dialog. */
interface PreviewManager {

    enum class PreviewType { IMAGE, PDF }

    /** Opens the dialog with its progress bar while the file downloads. */
    fun showDialog()

    /** Shows the downloaded file in the dialog opened by [showDialog]. */
    fun preview(downloadId: Long, type: PreviewType)

    companion object {
        // Previewable exactly when convert gives a type.
        fun canPreview(requestData: DownloadRequestData) = convert(requestData.mimeType) != null

        // Any "image/" subtype is an image, e.g. "image/webp". Null or other types, such as
        // "application/octet-stream", are not previewable.
        fun convert(mimeType: String?): PreviewType? = when {
            mimeType == null -> null
            mimeType.startsWith("image/") -> PreviewType.IMAGE
            mimeType == "application/pdf" -> PreviewType.PDF
            else -> null
        }
    }
}
