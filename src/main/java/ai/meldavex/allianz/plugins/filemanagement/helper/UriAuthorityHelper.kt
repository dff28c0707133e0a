/*
 * Classifies a URI by its scheme and by known provider authorities. Each property is computed
 * lazily, once per instance, by exact string comparison, so a null scheme or authority makes the
 * matching checks false.
 */
package ai.meldavex.allianz.plugins.filemanagement.helper

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

class UriAuthorityHelper(private val context: Context, private val uri: Uri) {

    val isDocument: Boolean by lazy {
        // Unlike the other checks, this one asks the platform, which is why the class needs a
        // context.
        DocumentsContract.isDocumentUri(context, uri)
    }

    val isContent: Boolean by lazy {
        hasScheme(Schema.CONTENT)
    }

    val isFile: Boolean by lazy {
        hasScheme(Schema.FILE)
    }

    val isExternalStore: Boolean by lazy {
        hasAuthority(Authority.EXTERNAL_DOC)
    }

    val isDownload: Boolean by lazy {
        hasAuthority(Authority.DOWNLOAD_DOC)
    }

    val isMedia: Boolean by lazy {
        hasAuthority(Authority.MEDIA_DOC)
    }

    val isGooglePhoto: Boolean by lazy {
        hasAuthority(Authority.GOOGLE_PHOTO_DOC)
    }

    private fun hasAuthority(authority: String): Boolean {
        return uri.authority == authority
    }

    private fun hasScheme(schema: String): Boolean {
        return uri.scheme == schema
    }

    /**
     * Authorities of the external-storage, downloads and media document providers and of the
     * Google Photos content provider.
     */
    object Authority {
        const val EXTERNAL_DOC: String = "com.android.externalstorage.documents"
        const val DOWNLOAD_DOC: String = "com.android.providers.downloads.documents"
        const val MEDIA_DOC: String = "com.android.providers.media.documents"
        const val GOOGLE_PHOTO_DOC: String = "com.google.android.apps.photos.content"
    }

    object Schema {
        const val CONTENT: String = "content"
        const val FILE: String = "file"
    }
}
