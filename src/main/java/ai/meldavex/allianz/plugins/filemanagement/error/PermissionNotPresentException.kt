/*
 * Exception for a manifest that lacks the external-storage write permission; its fixed message is
 * built once in the companion object and states the required API range and the manifest entry to
 * add.
 */
package ai.meldavex.allianz.plugins.filemanagement.error

import androidx.annotation.Keep

@Keep
class PermissionNotPresentException : Exception(message) {
    companion object {
        val message = """
            Permission "android.permission.WRITE_EXTERNAL_STORAGE" is not present in manifest.
            This permission is required for API levels 23 through 28.
            Put this to manifest: 
            
            "<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" android:maxSdkVersion="28" />"
        """.trimIndent() + "\n"
    }
}
