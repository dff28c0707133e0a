/*
 * The string is hashed with SHA-256 and the raw digest bytes are returned decoded into a String.
 * It is not a hex string.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.optionallysavecredentials

import java.security.MessageDigest

fun String.sha256(): String {
    val bytes = this.toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val digest = md.digest(bytes)
    return String(digest)
}
