/*
 * Reports a started page load to a listener, sending a null URL as an empty string.
 */
package app.section

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

class PageStartedNotifier(private val url: String?): (Any?)->Unit {
    override fun invoke(p1: Any?) {
        (p1 as WebSectionListener).onStarted(url.orEmpty())
    }
}
