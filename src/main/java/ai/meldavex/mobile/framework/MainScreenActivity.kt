/*
 * Hosts the main screen for MainScreenPresenter, which decides what to show and drives the native
 * views back through ViewImpl. The activity itself owns the permission and file chooser requests,
 * the full-screen internal browser and a hidden web view for background login checks. onCreate
 * registers the activity in Koin, loads the screen module, installs the permission delegate and
 * then starts the presenter's onCreate in a coroutine, and the other lifecycle callbacks forward
 * to the presenter. While the activity is resumed, a main-thread runnable ticks the shown sections
 * and the continuous injections every 100 ms. Subclasses supply their configuration through the
 * open hooks, which ViewImpl hands to the presenter unchanged.
 */
package ai.meldavex.mobile.framework

import ai.meldavex.mobile.framework.data.login.LoginEventListener
import ai.meldavex.mobile.framework.exported.controllers.PermissionController
import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection
import ai.meldavex.mobile.framework.section.WebSectionController
import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import ai.meldavex.mobile.framework.ui.browsers.InternalBrowser
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.di2.AppModules
import app.di2.MainScreenModule
import app.di2.permissionsHandler
import ai.meldavex.mobile.framework.ui.webview.CustomizableWebView
import app.bus.EventBus
import app.framework.core.Gateway
import app.section.api.SectionHost
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * The main screen: the config's sections, the tab bar, login, full-screen browser and overlays.
 * The logic is in [MainScreenPresenter]; this activity performs the native UI operations through
 * [ViewImpl]. Subclasses extend the open hooks (calling `super`).
 */
open class MainScreenActivity : AppCompatActivity(), EventBus.FullScreenBrowserHost {

    /** Receives the runtime permission requests queued by `PermissionsHandler`. */
    interface PermissionDelegate {
        /**
         * The handler receives one status per permission that comes back in the result.
         */
        fun onPermissionsResult(
            permissions: List<String>,
            handler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit,
        )
        fun isPermissionGranted(permission: String): Boolean
        fun shouldShowRationale(permission: String): Boolean
    }

    lateinit var presenter: MainScreenPresenter
        private set

    /**
     * Handlers keyed by request code; each is removed when its result arrives, so it runs at most
     * once.
     */
    private val pendingPermissionHandlers = mutableMapOf<Int, (Map<String, PermissionController.PermissionRequestStatus>) -> Unit>()
    private var pendingFileUpload: ValueCallback<Array<Uri>>? = null
    private var nextRequestCode = REQUEST_PERMISSIONS

    var fullScreenBrowserView: InternalBrowser? = null
        private set

    val sectionNavigationController: SectionNavigationController
        get() = presenter.sectionNavigator

    val sectionControllers: List<WebSectionController>
        get() = presenter.sections.map { it.sectionController }

    val loginSectionController: WebSectionController?
        get() = runCatching { presenter.getLoginController() }.getOrNull()

    private val permissionDelegate = object : PermissionDelegate {
        override fun onPermissionsResult(
            permissions: List<String>,
            handler: (Map<String, PermissionController.PermissionRequestStatus>) -> Unit,
        ) {
            // Each request takes a fresh code, for example 4800 and then 4801, so two requests in
            // flight keep separate handlers.
            val code = nextRequestCode++
            pendingPermissionHandlers[code] = handler
            ActivityCompat.requestPermissions(this@MainScreenActivity, permissions.toTypedArray(), code)
        }

        override fun isPermissionGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(this@MainScreenActivity, permission) == PackageManager.PERMISSION_GRANTED

        override fun shouldShowRationale(permission: String): Boolean =
            ActivityCompat.shouldShowRequestPermissionRationale(this@MainScreenActivity, permission)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The plugins and the tab bar resolve the host activity from Koin.
        GlobalContext.get().declare<AppCompatActivity>(this, allowOverride = true)
        MainScreenModule.load()
        // Installed before the presenter is built, so any permission request it makes finds a
        // delegate.
        AppModules.permissionsHandler.delegate = permissionDelegate
        presenter = MainScreenPresenter(ViewImpl())
        // lifecycleScope runs this on the main thread and cancels it on destroy; whatever follows
        // the first suspension may finish after onStart and onResume have already run.
        lifecycleScope.launch { presenter.onCreate() }
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResumeCheck()
        shownSections().forEach { it.onResume() }
        // The first tick runs 100 ms after the resume.
        tickHandler.postDelayed(tick, 100L)
    }

    override fun onPause() {
        // The tick stops before the sections pause, so no tick reaches a paused section.
        tickHandler.removeCallbacks(tick)
        shownSections().forEach { it.onPause() }
        presenter.pause()
        super.onPause()
    }

    private val tickHandler = Handler(Looper.getMainLooper())

    /**
     * Every 100 ms while the activity is resumed (as DialogTickRunnable ticks the browser dialog):
     * each shown section's tick, and the Continuous injections of the full-screen browser and of a
     * background login check.
     */
    private val tick = object : Runnable {
        override fun run() {
            shownSections().forEach { it.onSuspend() }
            fullScreenBrowserView?.injectContinuousScript()
            loginCheckWebView?.injectContinuousScript()
            // Reschedules itself, so the loop ends only through removeCallbacks in onPause.
            tickHandler.postDelayed(this, 100L)
        }
    }

    /** The content sections, and the login section while it shows. */
    private fun shownSections(): List<SectionHost> = presenter.sections + listOfNotNull(
        runCatching { presenter.loginSection }.getOrNull()?.takeIf { findViewById<View>(R.id.login_container).visibility == View.VISIBLE })

    /** Sections shown while the activity is resumed are resumed at once. */
    private fun resumeShown() {
        // Before the resumed state, nothing is done here, because onResume resumes the shown
        // sections anyway.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) shownSections().forEach { it.onResume() }
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.destroy()
        // Cleared only while it is still this instance's delegate, so destroying an older instance
        // leaves a newer one's delegate in place.
        if (AppModules.permissionsHandler.delegate === permissionDelegate) {
            AppModules.permissionsHandler.delegate = null
        }
        super.onDestroy()
    }

    @Deprecated("The presenter decides what back does")
    override fun onBackPressed() {
        // super is not called here; the presenter gets the system's back behaviour through
        // ViewImpl.sendBackButtonClickToSystem.
        presenter.handleBackButton()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the intent, so getDeepLinkUrl reads the new one's data.
        setIntent(intent)
        presenter.handleDeepLink()
    }

    @Deprecated("Results go to the current section")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FILE_UPLOAD) {
            // A cancelled chooser parses to null and is answered with an empty array; the callback
            // is then cleared, so it is answered exactly once.
            pendingFileUpload?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: arrayOf())
            pendingFileUpload = null
            return
        }
        // The presenter returns false for results it does not handle, and those go on to the
        // default handling.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes with no stored handler, such as requests this delegate did not make, are ignored.
        val handler = pendingPermissionHandlers.remove(requestCode) ?: return
        handler(permissions.indices.associate { i ->
            permissions[i] to when {
                // A missing grant result (the array is empty when the request was interrupted)
                // counts as DENIED.
                grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED -> PermissionController.PermissionRequestStatus.GRANTED
                else -> PermissionController.PermissionRequestStatus.DENIED
            }
        })
    }

    /** Shows or hides the tab bar (plugins hide it on some pages). */
    fun setTabBarVisibility(visible: Boolean) = presenter.setTabBarHidden(!visible)

    /** Removes the full-screen internal browser; the plugins hear that it closed. */
    fun hideFullScreenActivity() {
        // A no-op when no browser is shown, so the plugins hear of a close only when one really
        // happened.
        val browser = fullScreenBrowserView ?: return
        findViewById<ViewGroup>(R.id.full_screen_browser_container).removeView(browser)
        fullScreenBrowserView = null
        browserEvents.onBrowserClosed()
    }

    private val browserEvents: Gateway.BrowserEvents
        get() = GlobalContext.get().get()

    /**
     * Shows [url] (or the new window's [webView]) in the full-screen internal browser over the
     * sections; the plugins get its controller and hear of its page loads.
     */
    override fun showFullScreenBrowser(webView: CustomizableWebView?, url: String, userAgent: String) {
        // Closes any open browser first, so only one is shown and the plugins hear the old one
        // close before the new one opens.
        hideFullScreenActivity()
        val browser = InternalBrowser(this)
        // Every browser event goes to the plugins' gateway except the close, which removes the
        // view; hideFullScreenActivity then reports the close, so it is reported once.
        browser.listener = BrowserListenerAdapter(object : Gateway.BrowserStateListener by browserEvents {
            override fun onBrowserClosed() = hideFullScreenActivity()
        })
        findViewById<ViewGroup>(R.id.full_screen_browser_container).addView(
            browser, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        fullScreenBrowserView = browser
        // The plugins get the controller before the page starts loading.
        browserEvents.onBrowserOpen(MainScreenFullScreenBrowserController(this))
        browser.loadPage(webView, url, userAgent)
    }

    /** The hidden web view of a background login check, while one runs. */
    private var loginCheckWebView: CustomizableWebView? = null

    // Hooks for subclasses -----------------------------------------------------------------------

    open fun getConfigUserAgent(): String = WebSettings.getDefaultUserAgent(this)
    open fun getJsInjections(): Map<Int, List<JsInjection>> = emptyMap()
    open fun getSectionListeners(): Map<Int, List<WebSectionListener>> = emptyMap()
    open fun getJsInterfaces(): List<JsInterfaceInjection> = emptyList()
    open fun getJsFileNames(): List<String> = emptyList()
    open fun getCssFileNames(): List<String> = emptyList()
    open fun getSdkUserAgentSuffix(): String = ""
    open fun getInterceptors(): List<RequestInterceptor> = emptyList()
    open fun getLoginListeners(): List<LoginEventListener> = emptyList()
    open fun getBarcodeDelegates(): Map<Int, BarcodeDelegate> = emptyMap()
    open fun areCssInterceptorsEnabled(): Boolean = false
    /** Minimum time between two background login checks, in ms. */
    open fun getLoginCheckDelay(): Long = 5 * 60 * 1000L
    open fun getUserDefinedFileDownloadDelegate(): FileDownloadDelegate? = null
    /**
     * The default opens the URL in another app with ACTION_VIEW and reports true.
     */
    open fun getDefaultFileDownloadDelegate(): FileDownloadDelegate =
        FileDownloadDelegate { url, _, _, _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        }
    /** True when the activity handles the deep link itself instead of loading it in a section. */
    open fun shouldOverrideDeepLink(url: String): Boolean = false
    /**
     * After onNewIntent, this reads the data of the replaced intent.
     */
    open fun getDeepLinkUrl(): String? = intent?.dataString
    open fun onSectionsReady() {}
    open fun onLoginSectionReady() {}

    /** The presenter's view of this activity. */
    inner class ViewImpl : MainScreenPresenter.View {
        /**
         * Looked up on every access rather than cached.
         */
        private val content: ViewGroup get() = findViewById(R.id.content_container)
        private val login: ViewGroup get() = findViewById(R.id.login_container)

        override fun getConfigUserAgent() = this@MainScreenActivity.getConfigUserAgent()
        override fun getJsInjections() = this@MainScreenActivity.getJsInjections()
        override fun getSectionListeners() = this@MainScreenActivity.getSectionListeners()
        override fun getJsInterfaces() = this@MainScreenActivity.getJsInterfaces()
        override fun getJsFileNames() = this@MainScreenActivity.getJsFileNames()
        override fun getCssFileNames() = this@MainScreenActivity.getCssFileNames()
        override fun getSdkUserAgentSuffix() = this@MainScreenActivity.getSdkUserAgentSuffix()
        override fun getInterceptors() = this@MainScreenActivity.getInterceptors()
        override fun getLoginListeners() = this@MainScreenActivity.getLoginListeners()
        override fun getBarcodeDelegates() = this@MainScreenActivity.getBarcodeDelegates()
        override fun areCssInterceptorsEnabled() = this@MainScreenActivity.areCssInterceptorsEnabled()
        override fun getLoginCheckDelay() = this@MainScreenActivity.getLoginCheckDelay()
        override fun getDefaultFileDownloadDelegate() = this@MainScreenActivity.getDefaultFileDownloadDelegate()
        override fun getUserDefinedFileDownloadDelegate() = this@MainScreenActivity.getUserDefinedFileDownloadDelegate()
        override fun getDeepLinkUrl() = this@MainScreenActivity.getDeepLinkUrl()
        override fun shouldOverrideDeepLink(url: String) = this@MainScreenActivity.shouldOverrideDeepLink(url)
        override fun onSectionsReady() = this@MainScreenActivity.onSectionsReady()
        override fun onLoginSectionReady() = this@MainScreenActivity.onLoginSectionReady()

        override fun clearViews() {
            content.removeAllViews()
            login.removeAllViews()
        }

        /**
         * Not cancelable and without buttons, so the dialog stays over the screen.
         */
        override suspend fun showMandatoryUpdateScreen(message: String) {
            AlertDialog.Builder(this@MainScreenActivity).setMessage(message).setCancelable(false).show()
        }

        override suspend fun showOptionalUpdateScreen(message: String) {
            AlertDialog.Builder(this@MainScreenActivity).setMessage(message)
                .setPositiveButton(R.string.js_positive, null).show()
        }

        override fun startLoggedInCheck(
            expectedUrl: String,
            injectionSource: app.injection.InjectionSource,
            jsInterfaces: List<JsInterfaceInjection>,
        ) {
            // The page reports its login state through the login check injection of [injectionSource].
            Log.d("Bryj", "Background login check towards $expectedUrl")
            // Any running check is destroyed first, so at most one hidden login web view exists.
            loginCheckWebView?.destroy()
            val webView = CustomizableWebView(this@MainScreenActivity)
            webView.setInjectionSource(injectionSource)
            jsInterfaces.forEach(webView::addJsInterface)
            loginCheckWebView = webView
            // The web view is never added to the layout; it loads hidden, and the tick runs its
            // continuous injection until completeLoggedInCheck.
            webView.loadUrl(expectedUrl)
        }

        override fun completeLoggedInCheck() {
            loginCheckWebView?.destroy()
            loginCheckWebView = null
        }

        /** Shows the section views one at a time: [index] visible, the others gone. */
        override fun switchToTab(index: Int) {
            // An index outside the children's range leaves every section hidden.
            for (i in 0 until content.childCount) {
                content.getChildAt(i).visibility = if (i == index) View.VISIBLE else View.GONE
            }
        }

        override fun showContent(views: List<View>) {
            content.removeAllViews()
            views.forEach { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                // Every view starts hidden; switchToTab then makes exactly one visible.
                view.visibility = View.GONE
                content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            resumeShown()
        }

        override fun showLogin(view: View) {
            login.removeAllViews()
            (view.parent as? ViewGroup)?.removeView(view)
            login.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The container is made visible before resumeShown, because shownSections includes the
            // login section only while it is visible.
            login.visibility = View.VISIBLE
            resumeShown()
        }

        override fun hideLogin() {
            login.removeAllViews()
            // Once hidden, the login section drops out of shownSections and stops being ticked.
            login.visibility = View.GONE
        }

        override fun requestLocationPermission(callback: (Boolean) -> Unit) {
            // Reports true only when the location permission's status comes back as GRANTED.
            permissionDelegate.onPermissionsResult(listOf(Manifest.permission.ACCESS_FINE_LOCATION)) { result ->
                callback(result.values.all { it == PermissionController.PermissionRequestStatus.GRANTED })
            }
        }

        @Suppress("DEPRECATION")
        override fun requestFileUpload(
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams,
        ) {
            // A chooser still waiting is answered with an empty array before it is replaced, so
            // each callback gets exactly one answer.
            pendingFileUpload?.onReceiveValue(arrayOf())
            pendingFileUpload = filePathCallback
            // The result comes back in onActivityResult under REQUEST_FILE_UPLOAD.
            startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_UPLOAD)
        }

        /** The full-screen browser goes back in its history first. */
        override fun onFullScreenBrowserBackButton(): Boolean = fullScreenBrowserView?.goBack() ?: false

        override fun isShowingFullScreenBrowser() = fullScreenBrowserView != null

        override fun hideFullScreenBrowser() = hideFullScreenActivity()

        @Suppress("DEPRECATION")
        override fun sendBackButtonClickToSystem() {
            // Runs the activity's default back handling, bypassing this class's override, which
            // only forwards to the presenter.
            super@MainScreenActivity.onBackPressed()
        }
    }

    private companion object {
        /**
         * Lies below 4800, and permission codes only count upward from 4800, so the two kinds of
         * request never share a code.
         */
        const val REQUEST_FILE_UPLOAD = 4711
        const val REQUEST_PERMISSIONS = 4800
    }
}
