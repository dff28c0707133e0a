package app.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.log.Logger
import java.net.URISyntaxException

/** Hands URLs the WebView must not load to other apps. */
object MapUtils {
    /** Opens [url] in the app registered for it (browser, dialer, mail, maps...). */
    fun openExternalUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // throws.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.info("No app opens $url")
        }
    }

    /**
     * Starts the activity an `intent:` URL names, limited to activities that accept browsable links;
     * when none is installed, [webView] loads the URL's `browser_fallback_url` if it has one.
     */
    fun openIntentUrl(context: Context, webView: WebView, url: String) {
        val intent = try {
            // Extras written in the URL, such as browser_fallback_url, become extras of the
            // intent.
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            Logger.info("Bad intent URL $url")
            return
        }
        // Only activities that declare the browsable category accept it.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // An explicit target could bypass the browsable category.
        intent.component = null
        intent.selector = null
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without a fallback URL, nothing happens.
            intent.getStringExtra("browser_fallback_url")?.let { webView.loadUrl(it) }
        }
    }
}
