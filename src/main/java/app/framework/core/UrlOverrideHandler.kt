/*
 * Acts as a one-argument function whose behaviour depends on kind. For kind 0 it hands closure, as
 * a Config, to the ConfigObserver argument and returns Unit. For any other kind, closure is an
 * InternalBrowser and the argument is a WebResourceRequest. The checks then run in order: the
 * browser's delegate, URLs with an external scheme, then intent: URLs. It returns true once one of
 * them takes the request, and false otherwise.
 */
package app.framework.core

import ai.meldavex.mobile.framework.ui.browsers.InternalBrowser
import ai.meldavex.mobile.framework.ui.browsers.delegate
import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import app.config.Config
import app.platform.MapUtils
import app.util.isExternalSchemeUrl
import java.net.URISyntaxException
import kotlin.jvm.internal.Lambda

class UrlOverrideHandler(
    val kind: Int,
    val closure: Any
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    // Kind 0 forwards a config to an observer; any other kind decides whether a browser request is handled outside the web view
    override fun invoke(parameterObject: Any?): Any? {
        if (this.kind == 0) {
            (parameterObject as ConfigObserver).onNewConfig(this.closure as Config)
            return Unit
        }
        val request = parameterObject as WebResourceRequest
        logging.ConfigLogger.debug("shouldOverride ${request.url}")
        val browser = closure as InternalBrowser
        return when {
            // A null delegate makes this comparison false, so the URL falls through to the next
            // checks.
            browser.delegate?.shouldOverrideUrl(request.url.toString()) == true -> {
                true
            }

            request.url.toString().openInExternalApp -> {
                logging.ConfigLogger.debug("shouldOverride openInExternalApp ${request.url}")
                browser.context.launchWebExternalBrowser(request.url.toString())
                true
            }

            "intent".equals(request.url.scheme, ignoreCase = true) -> {
                browsableIntentUri(request.url.toString())?.let {
                    browser.context.launchIntentExternalApp(browser.webView, it)
                }
                // Returns true even when parsing fails, so a malformed intent: URL is consumed and
                // nothing is launched.
                true
            }

            else -> false
        }
    }

    // Limits an intent URL from web content to activities that accept browsable links
    private fun browsableIntentUri(url: String): String? = try {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // With component and selector cleared, the intent cannot name a specific target and
        // resolves only by its action, data and the browsable category.
        intent.component = null
        intent.selector = null
        intent.toUri(Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        // An unparseable URL gives null, so the let block skips the launch.
        null
    }
}

// The names the browsers' rule calls, joined to the sections' own (WebSection.handleUrl).
private val String.openInExternalApp: Boolean get() = isExternalSchemeUrl(this)
private fun Context.launchWebExternalBrowser(url: String) = MapUtils.openExternalUrl(this, url)
private fun Context.launchIntentExternalApp(webView: android.webkit.WebView, url: String) = MapUtils.openIntentUrl(this, webView, url)
