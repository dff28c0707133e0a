/*
 * Resolves a URI to a file-system path by delegating to a fresh UriHelperImpl.
 */
package ai.meldavex.allianz.plugins.filemanagement.helper

import android.content.Context
import android.net.Uri

object UriHelper {

    fun getRealPathFrom(context: Context, uri: Uri): String? {
        return UriHelperImpl(context, uri).getRealPath()
    }
}
