/*
 * Shows an InternalBrowser inside a full-screen DialogFragment. onCreateView loads the page named
 * by the "key_url" argument, using webView and userAgentString, attaches a DialogBrowserListener,
 * applies any pending url delegate, wires the close button and reports the open to dialogListener.
 * userAgentString, dialogListener and that argument must be set before the view is created.
 * dialogVisible is true from onResume until onPause or closeDialog.
 */
package app.bridge

import ai.meldavex.mobile.framework.R
import android.view.ViewGroup

class InternalBrowserDialog : androidx.fragment.app.DialogFragment(), ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController {
    lateinit var browser: ai.meldavex.mobile.framework.ui.browsers.InternalBrowser
    var webView: ai.meldavex.mobile.framework.ui.webview.CustomizableWebView? = null
    lateinit var userAgentString: String
    lateinit var dialogListener: app.framework.core.Gateway.InternalBrowsersListener
    lateinit var mRootView: ViewGroup
    var dialogVisible: Boolean = false
    var pendingUserUrlDelegate: ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate? = null

    /**
     * Like the other browser forwards, this throws UninitializedPropertyAccessException if called
     * before onCreateView.
     */
    override fun addInterceptors(interceptors: List<ai.meldavex.mobile.framework.interceptors.RequestInterceptor>) { browser.addInterceptors(interceptors) }

    override fun addJsInterfaces(interfaces: List<ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection>) { browser.addJsInterfaces(interfaces) }

    override fun addScripts(injections: List<ai.meldavex.mobile.framework.js.injections.JsInjection>) { browser.addInjections(injections) }

    override fun closeDialog() {
        dialogVisible = false
        dismiss()
        // The listener is told about the close after dismiss is requested, and this happens for
        // every close path: the button, back with no history, and direct calls.
        dialogListener.onDialogClosed()
    }

    override fun getCurrentUrl(): String? = browser.getCurrentUrl()

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): android.app.Dialog {
        return object : android.app.Dialog(activity!!, theme) {
            override fun onBackPressed() {
                // Back first navigates inside the browser; the dialog closes only when goBack
                // reports there is nothing to go back to.
                if (!browser.goBack()) { closeDialog() }
            }
        }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        mRootView = inflater.inflate(R.layout.separate_browser, container, false) as android.view.ViewGroup
        browser = mRootView.findViewById(R.id.internal_browser)
        browser.loadPage(webView, arguments!!.getString("key_url")!!, userAgentString)
        browser.listener = DialogBrowserListener(this)
        // The pending delegate is cleared once applied, so it is installed only once.
        pendingUserUrlDelegate?.let { browser.userUrlDelegate = it; pendingUserUrlDelegate = null }
        // A tap outside does not close the dialog.
        dialog!!.setCanceledOnTouchOutside(false)
        val closeButton = mRootView.findViewById<android.widget.ImageView>(R.id.iv_close_button)
        closeButton.setOnClickListener { closeDialog() }
        dialogListener.onDialogOpen(this)
        return mRootView
    }

    override fun onPause() {
        super.onPause()
        dialogVisible = false
    }

    override fun onResume() {
        super.onResume()
        // The window is stretched to MATCH_PARENT in both directions on every resume.
        val offset = dialog!!.window!!.attributes
        offset.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        offset.height = android.view.WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = offset
        dialogVisible = true
        val handler = android.os.Handler()
        // A new Handler and a DialogTickRunnable are created on each resume and posted 100 ms
        // later.
        handler.postDelayed(DialogTickRunnable(this, handler), 100L)
    }

    override fun runScriptOnce(injection: ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot) { browser.run(injection) }

    override fun setUserUrlDelegate(delegate: ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate) {
        // Before the view is created the delegate is kept and applied in onCreateView.
        if (this::browser.isInitialized) {
            browser.userUrlDelegate = delegate
        } else {
            pendingUserUrlDelegate = delegate
        }
    }

    companion object
}
