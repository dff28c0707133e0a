/*
 * Times each page load in one web section: onStarted starts a trace stored under its URL, and
 * onFinished stops and removes the trace for that URL.
 */
package ai.meldavex.allianz.plugins.performancemonitoring

import ai.meldavex.mobile.framework.section.listeners.WebSectionListener

class WebPerformanceListener(private val sectionIndex: Int) : WebSectionListener() {

    private val tracesByUrl = mutableMapOf<String, TraceWrapper>()

    // Index -1 stands for the login section
    private fun generateTag() =
        "loading_section_${if (sectionIndex == -1) "login" else sectionIndex}"

    override fun onFinished(url: String) {
        // A finish for a URL with no stored trace does nothing.
        tracesByUrl.remove(url)?.safeStop()
    }

    override fun onStarted(url: String) {
        // Section index 2 gives tag loading_section_2; the url attribute tells loads apart within
        // one tag.
        tracesByUrl[url] = TraceWrapper(generateTag()).apply {
            safeStart()
            putAttr("url", url)
        }
    }
}
