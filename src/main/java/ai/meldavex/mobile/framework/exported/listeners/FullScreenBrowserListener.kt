package ai.meldavex.mobile.framework.exported.listeners

import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController

import app.framework.core.Gateway

/** Events of the full-screen internal browser. */
interface FullScreenBrowserListener {
    fun onBrowserOpen(controller: FullScreenBrowserController) {}

    fun onStarted(url: String) {}

    fun onFinished(url: String) {}

    fun onBrowserClosed() {}
}

/**
 * Wraps this listener into the internal browser state listener, forwarding each callback to it.
 */
fun FullScreenBrowserListener.toInternalListener() = object : Gateway.BrowserStateListener {
    // Callback names differ: onBrowserFinished and onBrowserStarted map onto the listener's
    // onFinished and onStarted.
    override fun onBrowserClosed() = this@toInternalListener.onBrowserClosed()
    
    override fun onBrowserFinished(url: String) = this@toInternalListener.onFinished(url)
    
    // The controller is passed through unchanged to the wrapped listener.
    override fun onBrowserOpen(controller: FullScreenBrowserController) = this@toInternalListener.onBrowserOpen(
        controller
    )
    
    override fun onBrowserStarted(url: String) = this@toInternalListener.onStarted(url)
}
