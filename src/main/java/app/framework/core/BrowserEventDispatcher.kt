/*
 * Fans out lifecycle events for dialogs and for full-screen browsers to two separate listener
 * lists: dialog events reach only dialog listeners, and browser events reach only browser
 * listeners. The class has no add or remove methods, so callers register by changing the lists
 * that the getters return.
 */
package app.framework.core

import ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController
import ai.meldavex.mobile.framework.exported.controllers.FullScreenBrowserController

class BrowserEventDispatcher : Gateway, Gateway.DialogCallbacks, Gateway.BrowserEvents {
    private val dialogs: ArrayList<Gateway.InternalBrowsersListener> = arrayListOf()
    private val browsers: ArrayList<Gateway.BrowserStateListener> = arrayListOf()
    /**
     * Returns the backing list itself, so additions and removals made through it change who
     * receives later events.
     */
    override fun getDialogListeners(): ArrayList<Gateway.InternalBrowsersListener> {
        return dialogs
    }

    override fun getBrowserListeners(): ArrayList<Gateway.BrowserStateListener> {
        return browsers
    }

    override fun onDialogStarted(url: String) {
        dialogs.forEach { it.onDialogStarted(url) }
    }

    override fun onDialogFinished(url: String) {
        dialogs.forEach { it.onDialogFinished(url) }
    }

    override fun onDialogClosed() {
        dialogs.forEach { it.onDialogClosed() }
    }

    override fun onDialogOpen(dialogController: BrowserDialogController) {
        dialogs.forEach { it.onDialogOpen(dialogController) }
    }

    override fun onBrowserStarted(url: String) {
        browsers.forEach { it.onBrowserStarted(url) }
    }

    override fun onBrowserFinished(url: String) {
        browsers.forEach { it.onBrowserFinished(url) }
    }

    override fun onBrowserClosed() {
        browsers.forEach { it.onBrowserClosed() }
    }

    override fun onBrowserOpen(controller: FullScreenBrowserController?) {
        browsers.forEach { it.onBrowserOpen(controller) }
    }
}
