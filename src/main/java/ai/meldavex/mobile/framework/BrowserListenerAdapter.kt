/*
 * Adapts internal browser events to the gateway's browser state listener, passing close, start and
 * finish, with their URLs, straight to the callback.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.ui.browsers.InternalBrowser

import app.framework.core.Gateway

internal class BrowserListenerAdapter(private val callback: Gateway.BrowserStateListener): InternalBrowser.Listener {
    override fun onCloseWindow() { callback.onBrowserClosed() }
    override fun onFinished(url: String) { callback.onBrowserFinished(url) }
    override fun onStarted(url: String) { callback.onBrowserStarted(url) }
}
