package ai.meldavex.mobile.framework.ui.browsers

import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate

/** The delegate that may take a navigation over before the browser's own rule (UrlOverrideHandler). */
internal val InternalBrowser.delegate: SectionUrlDelegate?
    get() = userUrlDelegate
