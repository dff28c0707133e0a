package ai.meldavex.mobile.framework.exported.listeners

import ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController

import app.framework.core.Gateway

/** Events of the modal internal browser dialog. */
interface DialogListener {
    fun onDialogOpen(dialogController: BrowserDialogController) {}

    fun onStarted(url: String) {}

    fun onFinished(url: String) {}

    fun onDialogClosed() {}
}

/**
 * Wraps this listener into the internal dialog listener, forwarding each callback to it.
 */
fun DialogListener.toInternalListener() = object : Gateway.InternalBrowsersListener {
    // Callback names differ between the two interfaces: onDialogFinished and onDialogStarted map
    // onto onFinished and onStarted.
    override fun onDialogClosed() = this@toInternalListener.onDialogClosed()
    
    override fun onDialogFinished(url: String) = this@toInternalListener.onFinished(url)
    
    // The controller is passed through unchanged, so the listener acts on the same dialog
    // instance.
    override fun onDialogOpen(dialogController: BrowserDialogController) = this@toInternalListener.onDialogOpen(
        dialogController
    )
    
    override fun onDialogStarted(url: String) = this@toInternalListener.onStarted(url)
}
