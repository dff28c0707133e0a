package app.bridge

import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.framework.core.Gateway
import org.koin.core.context.GlobalContext

/**
 * Opens [url] in the modal browser dialog (external-link policy MODAL_WEBVIEW), in [webView] when
 * a new window already made one. The dialog's events reach the plugins through the browser
 * event dispatcher; links inside it load in it.
 */
fun InternalBrowserDialog.Companion.show(
    activity: FragmentActivity,
    webView: CustomizableWebView?,
    url: String,
    userAgent: String,
): InternalBrowserDialog {
    val dialog = InternalBrowserDialog()
    dialog.arguments = Bundle().apply { putString("key_url", url) }
    dialog.userAgentString = userAgent
    dialog.webView = webView
    dialog.dialogListener = GlobalContext.get().get<Gateway.DialogCallbacks>()
    dialog.setUserUrlDelegate(SectionUrlDelegate { false })
    dialog.show(activity.supportFragmentManager, "internal_browser_dialog")
    return dialog
}
