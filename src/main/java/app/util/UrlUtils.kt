package app.util

import android.net.Uri

/** Schemes a WebView loads itself (or the navigator handles: native, intent); any other one belongs to another app. */
private val webSchemes = setOf("http", "https", "about", "data", "javascript", "file", "blob", "native", "intent")

/** Parses [url] into a Uri, or null when it is blank or cannot be parsed. */
fun toUriOrNull(url: String?): Uri? =
    if (url.isNullOrBlank()) null else runCatching { Uri.parse(url.trim()) }.getOrNull()

/** True for URLs of schemes that other apps handle (tel:, mailto:, sms:, geo:, market:, ...). */
fun isExternalSchemeUrl(url: String): Boolean {
    // An unparsable, blank or scheme-less (relative) URL counts as not external. The scheme is
    // lowercased, so TEL: also counts as external.
    val scheme = toUriOrNull(url)?.scheme?.lowercase() ?: return false
    return scheme !in webSchemes
}
