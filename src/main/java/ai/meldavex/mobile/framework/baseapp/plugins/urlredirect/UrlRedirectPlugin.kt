/*
 * Wires URL-driven navigation and printing into a set of web sections once they are ready.
 * register installs a dialog listener that only logs, and a lifecycle listener that adds
 * redirection injections to chosen sections and gives every section a new-window handler. That
 * handler waits, then prints the new page when it contains a "print-content" element. initialize
 * must run before printing can work, because the print service and job name come from the stored
 * context. unregister cancels the shared scope, which the handler and every RedirectionHelperImpl
 * use, and clears that context.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.urlredirect

import ai.meldavex.mobile.framework.baseapp.R
import ai.meldavex.mobile.framework.baseapp.util.SectionIndex
import ai.meldavex.mobile.framework.exported.controllers.BrowserDialogController
import ai.meldavex.mobile.framework.exported.listeners.DialogListener
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.ConfigLogger

class UrlRedirectPlugin : Plugin {

    /**
     * Null until initialize sets it and again after unregister; the print path uses safe calls, so
     * with no context no print job is started.
     */
    var context: Context? = null
    override val id: String = "url_redirect"
    override val info: Plugin.Info = Plugin.Info("1.0.0", "1")
    /**
     * The Main dispatcher keeps WebView calls on the UI thread, as Android requires; after
     * unregister cancels the scope, new launches never run.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun register(accessPoint: PluginAccessPoint, config: String) {
        accessPoint.dialogListener = object : DialogListener {

            override fun onDialogOpen(dialogController: BrowserDialogController) {
                ConfigLogger.instance.log("DBG Dialog opened")
                super.onDialogOpen(dialogController)
            }
        }
        accessPoint.sdkLifecycleListener = object : SdkLifecycleListener {
            override fun onSectionsReady(controllers: List<WebSectionController>) {
                super.onSectionsReady(controllers)


                // Injections are attached before the new-window delegates are set on the same
                // controllers.
                addRedirectionInjections(controllers, accessPoint)

                controllers.forEach { controller ->

                    controller.setNewWindowCreatedDelegate { webView ->

                        coroutineScope.launch {
                            ConfigLogger.instance.log("DBG About to print URL is ${webView.url}")
                            // Progress is shown on the section the navigation controller reports
                            // as active, not on the controller whose window was created; the index
                            // must be within the controllers list.
                            val page = controllers[accessPoint.sectionNavigationController.activeSectionIndex]
                            page.showProgress()
                            // The new WebView gets one second before its URL is logged again and
                            // its DOM is queried.
                            delay(1000)
                            page.hideProgress()
                            ConfigLogger.instance.log("DBG About to print URL after delay is ${webView.url}")
                            val webviewUrl = webView.url.toString() + ""
                            val isPrinted = printWebViewContentIfNeeded(webView)
                            ConfigLogger.instance.log("DBG is page printable = $isPrinted webview url = $webviewUrl")
                        }

                    }
                }
            }

            // Prints the page only when it contains a "print-content" element; returns whether it did
            private suspend fun printWebViewContentIfNeeded(view: WebView) = suspendCoroutine<Boolean> { cont ->

                val domId = "print-content"
                // The double negation turns the element lookup into a boolean; evaluateJavascript
                // hands back its JSON form, so the callback sees the text "true" or "false".
                val js = "!!document.getElementById('$domId');"

                view.evaluateJavascript(js) { value ->
                    val printable = value == "true"
                    if (printable) {
                        val printManager: PrintManager? = context?.getSystemService(Context.PRINT_SERVICE) as? PrintManager
                        val jobName = "${context?.getString(R.string.app_name)} Document"
                        val adapter = view.createPrintDocumentAdapter(jobName)
                        printManager?.print(jobName, adapter, PrintAttributes.Builder().build())
                    }
                    // The result reports only whether the element was found, so it can be true
                    // even when no print job was started for lack of a context.
                    cont.resume(printable)
                }
            }
        }

    }

    /**
     * Only the exact trailing suffix matches: ".../espace-client/" triggers dropToDefault(true),
     * while ".../espace-client" does not.
     */
    private fun redirectToDefaultIfNeeded(controller: WebSectionController, url: String) {
        if (url.endsWith(HOME_URL_SUFFIX)) {
            controller.dropToDefault(true)
        }
    }

    /**
     * Either suffix first sends the active section back one step, then switches to the ASSURANCES
     * section.
     */
    private fun redirectToHomeIfNeeded(accessPoint: PluginAccessPoint, url: String) {
        if (url.endsWith(HOME_URL_SUFFIX) || url.endsWith(ASSURANCES_URL_SUFFIX)) {
            accessPoint.sectionControllers[accessPoint.sectionNavigationController.activeSectionIndex].goBack()
            accessPoint.sectionNavigationController.switchToSection(SectionIndex.ASSURANCES)
        }
    }

    override suspend fun initialize(globalAccessPoint: GlobalPluginAccessPoint) {
        super.initialize(globalAccessPoint)
        context = globalAccessPoint.activity
    }

    override fun unregister() {
        coroutineScope.cancel()
        context = null
    }

    /**
     * Indexes are compared with SectionIndex constants: DOCUMENT and CONTACTS get the home
     * redirect, MENU gets the default drop, and every other section gets no injection; all helpers
     * share this plugin's scope.
     */
    internal fun addRedirectionInjections(controllers: List<WebSectionController>, point: PluginAccessPoint) {
        controllers.forEachIndexed { index, controller ->
            if (SectionIndex.DOCUMENT == index || SectionIndex.CONTACTS == index) {
                controller.addInjection(
                    RedirectionHelperImpl(coroutineScope) { url -> redirectToHomeIfNeeded(point, url) }.redirectionInjection
                )
            }
            if (SectionIndex.MENU == index) {
                controller.addInjection(
                    RedirectionHelperImpl(coroutineScope) { url -> redirectToDefaultIfNeeded(controller, url) }.redirectionInjection
                )
            }
        }
    }


    companion object {
        private const val ASSURANCES_URL_SUFFIX = "/mes-assurances"
        /**
         * The trailing slash is part of the match.
         */
        private const val HOME_URL_SUFFIX = "/espace-client/"
    }
}
