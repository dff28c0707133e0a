/*
 * Kotlin-friendly wrappers around DownloadManager, string escaping and coroutine context
 * switching.
 */
package ai.meldavex.allianz.plugins.filemanagement.util

import android.app.DownloadManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

fun DownloadManager.addCompletedDownloadKtx(
    title: String,
    description: String,
    mimeType: String,
    path: String,
    length: Long,
    showNotification: Boolean, // visible to user
    isMediaScannerScannable: Boolean = true
): Long {
    // Arguments are reordered to the platform's parameter order, and the call returns the id
    // DownloadManager assigns.
    return addCompletedDownload(
        title,
        description,
        isMediaScannerScannable,
        mimeType,
        path,
        length,
        showNotification
    )
}


/**
 * Puts a backslash before each single quote, so it's becomes it\'s.
 */
fun String.escapeSingleQuotes() = replace("'", "\\'")

/**
 * The block runs as an async child inside withContext. Because withContext waits for its children,
 * the returned Deferred has already finished, and a failure in the block fails this call.
 */
suspend inline fun <T> withContextAsync(context: CoroutineContext, noinline block: suspend CoroutineScope.() -> T) = withContext(context) { async { block() } }
