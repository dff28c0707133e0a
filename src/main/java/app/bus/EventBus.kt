package app.bus

import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.bridge.InternalBrowserDialog
import app.framework.core.Gateway
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Opens the browsers a section sends links to under the external-link policy: the modal internal
 * browser (a dialog over the section) and the full-screen in-app browser of the activity.
 */
class EventBus(private val activity: AppCompatActivity) : KoinComponent {

    /** An activity that shows the full-screen in-app browser itself. */
    interface FullScreenBrowserHost {
        /**
         * webView is set only when a new window opened the link; otherwise it is null and url is
         * loaded.
         */
        fun showFullScreenBrowser(webView: CustomizableWebView?, url: String, userAgent: String)
    }

    /** Shows [url] (or the new window's [webView]) in the modal internal browser. */
    fun openInInternalBrowser(webView: CustomizableWebView?, url: String, userAgent: String) {
        // Only the arguments Bundle is restored by the fragment manager when the dialog is
        // recreated. The web view, user agent and listener are plain fields set here.
        val dialog = InternalBrowserDialog()
        dialog.webView = webView
        dialog.userAgentString = userAgent
        // AppModules binds Gateway.DialogCallbacks to the same dispatcher instance as Gateway, so
        // dialog events reach the plugin hub's listeners.
        dialog.dialogListener = get<Gateway.DialogCallbacks>()
        dialog.arguments = Bundle().apply { putString("key_url", url) }
        // A lookup of this dialog through the fragment manager must use the same tag.
        dialog.show(activity.supportFragmentManager, "internal_browser")
    }

    /** Shows [url] in the activity's full-screen browser; without one, in the modal browser. */
    fun openInExternalBrowser(webView: CustomizableWebView?, url: String, userAgent: String) {
        // An activity opts in by implementing FullScreenBrowserHost. Otherwise the link still
        // opens, in the modal browser.
        val host = activity as? FullScreenBrowserHost
        if (host != null) host.showFullScreenBrowser(webView, url, userAgent)
        else openInInternalBrowser(webView, url, userAgent)
    }
}
