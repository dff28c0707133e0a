package app.section.nav

import ai.meldavex.mobile.framework.exported.data.PageLoadingError
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener
import app.bridge.SectionDelegate
import app.section.WebPageConfig
import app.section.WebPageSection
import app.section.WebSection
import android.net.Uri

// The names WebPageSection uses for its navigator (WebSection), its config and its listeners.

/** Load phase of the navigator: 1 nothing loaded, 2 web page loading, 3 web page shown, 4-5 native page. */
var WebSection.state: Int
    get() = loadState
    set(value) {
        // The load phase is stored on the navigator itself, while the flags below are stored on
        // its host section.
        loadState = value
    }

/** The section's page listeners. */
val WebSection.listeners: MutableList<WebSectionListener>
    get() = history

/**
 * This is the host page section, the same object whose flags resetHistory, clearHistoryPending and
 * isResumed read and write.
 */
val WebSection.section: WebPageSection
    get() = host

/** True while history must be cleared when the next page finishes (drop to default with reset). */
var WebSection.resetHistory: Boolean
    get() = host.resetHistory
    set(value) {
        host.resetHistory = value
    }

/** A history clear asked for during a load, applied when that page finishes. */
var WebSection.clearHistoryPending: Boolean
    get() = host.clearHistoryPending
    set(value) {
        host.clearHistoryPending = value
    }

var WebSection.isResumed: Boolean
    get() = host.isResumed
    set(value) {
        host.isResumed = value
    }

/**
 * Null clears the override delegate.
 */
var WebSection.sectionDelegate: SectionDelegate?
    get() = overrideDelegate
    set(value) {
        overrideDelegate = value
    }

fun WebSection.loadDefaultUrl() = loadInitialUrl()

fun WebSection.addInjection(injection: JsInjection) = injectScript(injection)

/** True if the navigator takes [url] over (native page, delegate, external app or rule). */
fun WebSection.shouldOverrideUrl(url: String): Boolean = handleUrl(url)

/** A page opened a new window: it goes where the external-link policy says. */
fun WebSection.openNewWindow(url: String) = openUrlExternally(url)

/** Shows an entry of the native-page history again (back navigation). */
fun WebSection.loadHistoryUrl(url: String) {
    // The scheme is compared case-sensitively. An entry with no scheme (a null scheme) goes to
    // loadUrl. A native: entry has no web page, so onPageLoaded shows it as if it had just loaded.
    if (Uri.parse(url).scheme == "native") onPageLoaded(url) else loadUrl(url)
}

/**
 * These are the URL patterns this section's config claims.
 */
val WebPageConfig.urlPatterns: List<Regex>
    get() = handlesUrlPatterns

/** Progress (percent) from which the page counts as shown and the loader goes. */
val WebPageConfig.progressThreshold: Int
    get() = maxPercentageTransitionLoaderShown

val WebPageConfig.showProgressOnNavigation: Boolean
    get() = shouldShowTransitionLoader

/**
 * These map one-to-one onto the framework listener's methods, with no filtering or reordering.
 */
fun WebSectionListener.onPageStarted(url: String) = onStarted(url)

fun WebSectionListener.onPageFinished(url: String) = onFinished(url)

fun WebSectionListener.onPageProgress(url: String, progress: Int) = onProgressChanged(url, progress)

fun WebSectionListener.onPageReady(url: String) = onLoadedEnoughToShow(url)

fun WebSectionListener.onPageNetworkError(error: PageLoadingError) = onPageLoadError(error)
