package ai.meldavex.util

import java.io.File
import java.util.zip.ZipInputStream

/**
 * Extracts the archive at [zipPath] into [destDir]; entries leaving [destDir] are refused.
 */
class Unzipper(private val zipPath: String, private val destDir: String) {

    fun unzip(): Boolean = try {
        val root = File(destDir).canonicalFile
        root.mkdirs()
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(root, entry.name).canonicalFile
                if (!target.path.startsWith(root.path + File.separator)) return false
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        true
    } catch (e: Exception) {
        false
    }

    companion object {
        /**
         * [name] with every character other than letters, digits, '.', '-' and '_' replaced by '_'.
         */
        @JvmStatic
        fun getSafeFileName(name: String): String = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
    }
}
