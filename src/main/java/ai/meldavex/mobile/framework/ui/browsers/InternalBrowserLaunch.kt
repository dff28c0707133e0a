package ai.meldavex.mobile.framework.ui.browsers

import ai.meldavex.mobile.framework.BrowserListenerAdapter
import android.content.Context
import android.webkit.WebView
import app.framework.core.Gateway

/**
 * Builds the full-screen in-app browser (external-link policy INAPPBROWSER) showing [url], in
 * [webView] when a new window already made one; its events go to [callback] (the browser event
 * dispatcher). The activity adds it to its full-screen container.
 */
fun InternalBrowser.Companion.create(
    context: Context,
    webView: WebView?,
    url: String,
    userAgent: String,
    callback: Gateway.BrowserStateListener,
): InternalBrowser {
    val browser = InternalBrowser(context)
    browser.listener = BrowserListenerAdapter(callback)
    browser.loadPage(webView, url, userAgent)
    return browser
}
