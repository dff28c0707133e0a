package ai.meldavex.mobile.framework.ui.browsers

import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate
import android.webkit.WebResourceRequest

/** Whether the delegate takes over the navigation to this request's URL. */
internal fun SectionUrlDelegate.sectionShouldOpenOverrideUrl(request: WebResourceRequest): Boolean =
    shouldOverrideUrl(request.url.toString())
