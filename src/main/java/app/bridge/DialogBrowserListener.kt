package app.bridge

import ai.meldavex.mobile.framework.ui.browsers.InternalBrowser
import android.os.Handler

/** The browser events of an InternalBrowserDialog, passed on to the dialog's listener. */
class DialogBrowserListener(private val dialog: InternalBrowserDialog) : InternalBrowser.Listener {
    override fun onCloseWindow() = dialog.closeDialog()

    override fun onFinished(url: String) = dialog.dialogListener.onDialogFinished(url)

    override fun onStarted(url: String) = dialog.dialogListener.onDialogStarted(url)
}

/**
 * Every 100 ms while the dialog is shown, one tick of the browser's Continuous injections; stops
 * once the dialog is hidden.
 */
class DialogTickRunnable(private val dialog: InternalBrowserDialog, private val handler: Handler) : Runnable {
    override fun run() {
        if (dialog.dialogVisible) {
            dialog.browser.injectContinuousScript()
            handler.postDelayed(this, 100L)
        }
    }
}
