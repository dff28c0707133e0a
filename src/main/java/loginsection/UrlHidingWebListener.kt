/*
 * Hides the login section while the web view starts a URL matching any pattern, and shows it once
 * a non-matching page has loaded enough, but only after login has finished. It reaches the
 * listeners through the LoginWebListener cast.
 */
package loginsection

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import logging.ConfigLogger

abstract class UrlHidingWebListener(private val urlPatterns: List<Regex>) : WebSectionListener() {
    override fun onLoadedEnoughToShow(url: String) {
        ConfigLogger.log("Checking URL $url for hiding")
        // Regex.matches needs the whole URL to match, not just a substring.
        if (urlPatterns.any { it.matches(url) })
            return
        ConfigLogger.log("Checking result - show")
        // The only implementation is LoginWebListener, which carries the login section
        val loginSection = (this as LoginWebListener).loginSection
        for (listener in loginSection.listeners) {
            // Before login has finished nothing is shown, and the view stays as it is until a
            // later load.
            if (loginSection.loginFinished)
                listener.showMe()
        }
    }

    override fun onStarted(url: String) {
        ConfigLogger.log("Checking URL $url for hiding")
        if (urlPatterns.any {it.matches(url)}) {
            ConfigLogger.log("Checking result - hide")
            for (listener in (this as LoginWebListener).loginSection.listeners)
                listener.hideMe()
        }
    }
}
