/*
 * Tries to turn a content, file or document URI into a file-system path, with getRealPath choosing
 * the branch from the URI's scheme and authority. Document URIs are split into a type and an id
 * and sent to the downloads, media or external-storage resolvers, while plain content URIs are
 * queried directly. Every query goes through one cursor reader that prefers the data column and
 * otherwise matches the display name against the public Downloads directory. Any branch that
 * cannot resolve the URI yields null.
 */
package ai.meldavex.allianz.plugins.filemanagement.helper

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

@Suppress("DEPRECATION")
internal class UriHelperImpl(private val context: Context, private val uri: Uri) {

    private val contentResolver: ContentResolver by lazy {
        context.contentResolver
    }

    private val uriAuthorityHelper: UriAuthorityHelper by lazy {
        UriAuthorityHelper(context, uri)
    }

    private fun getRealPathFromContentUri(): String? {
        if (uriAuthorityHelper.isGooglePhoto)
            // For Google Photos content URIs, the last path segment is returned as the path
            // without making a query.
            return uri.lastPathSegment

        return getRealPathFromImageUri(contentResolver, uri, null)
    }

    private fun getRealPathFromDocumentUri(): String? {
        val docId = DocumentsContract.getDocumentId(uri)
        // A document id such as "image:42" splits into type "image" and id "42"; an id without a
        // colon leaves id null.
        val split: List<String> = docId.split(":")
        val type: String? = split.getOrNull(0)
        val id: String? = split.getOrNull(1)
        // file downloads
        if (uriAuthorityHelper.isDownload) {
            // Download ids are passed whole, which is why this branch runs before the null-id
            // check.
            return getRealPathFromDownloadUri(docId)
        }

        if (id == null) return null
        // media
        if (uriAuthorityHelper.isMedia) {
            return getRealPathFromMediaUri(type, id)
        }

        // internal or external storage
        if (uriAuthorityHelper.isExternalStore) {
            return getRealPathFromExternalStorageUri(type, id)
        }
        return null
    }

    private fun getRealPathFromDownloadUri(docId: String): String? {
        // The whole document id is parsed as a number and appended to the public downloads URI; a
        // non-numeric id makes Long.valueOf throw NumberFormatException.
        val uriContent: Uri =
            ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)
            )
        return getRealPathFromImageUri(contentResolver, uriContent, null)
    }

    private fun getRealPathFromExternalStorageUri(type: String?, id: String?): String? {
        // Only the primary volume is mapped: type "primary" with id "Documents/a.pdf" gives the
        // external storage root plus "/Documents/a.pdf", and other volumes yield null.
        if ("primary".equals(type))
            return Environment.getExternalStorageDirectory().toString() + "/" + id
        return null
    }

    private fun getRealPathFromImageUri(
        contentResolver: ContentResolver,
        uri: Uri,
        sel: String?,
    ): String? {
        return contentResolver.query(uri, null, sel, null, null)?.use {
            // Default to first image
            if (!it.moveToFirst()) return@use null

            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
            } else if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
            } else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
            }
            val pathColumnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
            val nameColumnIndex = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
            val path = when {
                pathColumnIndex != -1 -> {
                    it.getString(pathColumnIndex)
                }

                // Without a data column, the display name is matched against files directly in the
                // public Downloads directory; a null listing or no match yields null.
                nameColumnIndex != -1 -> {
                    val name = it.getString(nameColumnIndex)
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .listFiles()
                        ?.firstOrNull { file -> file.name == name }
                        ?.path
                }

                else -> null
            }
            // Return image path from cursor
            return@use path
        }
    }

    private fun getRealPathFromMediaUri(type: String?, id: String?): String? {
        var baseUriContext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The row is picked by a selection string, so id 42 gives "_id = 42" against the chosen
        // collection; unknown or null types fall back to images.
        val query: String = "_id = $id"
        when (type) {
            null -> baseUriContext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "image" -> baseUriContext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> baseUriContext = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> baseUriContext = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> baseUriContext = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        return getRealPathFromImageUri(contentResolver, baseUriContext, query)
    }

    fun getRealPath(): String? {
        // Document URIs also have a content scheme, so they are kept out of the content branch
        // to reach the document resolution.
        return when {
            uriAuthorityHelper.isContent && !uriAuthorityHelper.isDocument -> this.getRealPathFromContentUri()
            uriAuthorityHelper.isFile -> uri.path
            uriAuthorityHelper.isDocument -> this.getRealPathFromDocumentUri()
            else -> null
        }
    }
}
