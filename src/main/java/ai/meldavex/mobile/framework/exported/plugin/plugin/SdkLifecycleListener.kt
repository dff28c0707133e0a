package ai.meldavex.mobile.framework.exported.plugin.plugin

import ai.meldavex.mobile.framework.section.WebSectionController

/** Tells a plugin when the login section and the content sections are ready. */
interface SdkLifecycleListener {
    fun onSectionsReady(controllers: List<WebSectionController>) {}

    fun onLoginSectionReady(controller: WebSectionController) {}
}
