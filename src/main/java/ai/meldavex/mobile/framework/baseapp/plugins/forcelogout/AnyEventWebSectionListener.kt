/*
 * Turns web section callbacks into one signal. Started, progress and finished events each call the
 * wrapped listener's onEvent, and the URL and progress are dropped.
 */
package ai.meldavex.mobile.framework.baseapp.plugins.forcelogout

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

/**
 * A WebSection listener, responding to all events.
 */
class AnyEventWebSectionListener(private val listener: EventListener) : WebSectionListener() {

    override fun onFinished(url: String) {
        listener.onEvent()
    }
    override fun onProgressChanged(url: String, progress: Int) {
        listener.onEvent()
    }
    override fun onStarted(url: String) {
        listener.onEvent()
    }

}
