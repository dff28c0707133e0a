package util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Small helpers over listener lists that the framework imports under this name. */
object CollectionUtils {
    /** Calls [action] on a copy of [items], so a listener may remove itself meanwhile. */
    fun <T> forEachItem(items: Iterable<T>, action: (T) -> Unit) = items.toList().forEach(action)

    /**
     * This is forEachItem as an extension: the copy lets an action change the source list while
     * the loop runs.
     */
    fun <T> Iterable<T>.invokeOnEach(action: (T) -> Unit) = toList().forEach(action)

    /** A request for [url], as the config fetch takes it. */
    fun parseUrl(url: String): okhttp3.Request.Builder = okhttp3.Request.Builder().url(url)

    fun toNetworkState(online: Boolean): app.framework.core.NetworkMonitor.NetworkState =
        if (online) app.framework.core.NetworkMonitor.NetworkState.CONNECTED
        else app.framework.core.NetworkMonitor.NetworkState.NO_CONNECTION

    private const val PREFIX = "_lcbosaq_"

    private fun key(alias: String) = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(alias.toByteArray()), "AES")

    /** The credentials cipher: AES-GCM under a key named by [alias]; the result carries [PREFIX]. */
    fun encrypt(text: String, alias: String): String {
        // A fresh 12-byte IV is made on every call and stored in front of the ciphertext; decrypt
        // reads it back from bytes 0 to 11.
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(alias), GCMParameterSpec(128, iv))
        // After the prefix comes Base64 without line breaks of the IV (12 bytes), then the
        // ciphertext, then the 16-byte (128-bit) GCM tag that doFinal appends.
        return PREFIX + Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /** The stored text decrypted; an empty or unreadable value gives "". */
    fun decrypt(text: String, alias: String): String {
        // A value without the prefix, including an empty one, reads as "".
        if (!text.startsWith(PREFIX)) return ""
        return try {
            val bytes = Base64.decode(text.removePrefix(PREFIX), Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(alias), GCMParameterSpec(128, bytes, 0, 12))
            // With a wrong alias or changed bytes the GCM tag check throws, and the catch turns
            // that into "".
            String(cipher.doFinal(bytes, 12, bytes.size - 12))
        } catch (e: Exception) {
            ""
        }
    }
}
