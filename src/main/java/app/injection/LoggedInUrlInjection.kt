package app.injection

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import ai.meldavex.mobile.framework.js.injections.JsInjection.RunType
import app.login.session.SessionStateRepository
import common.normalizeJsResult

class LoggedInUrlInjection(
    loggedInUrl: String,
    sessionStateRepository: SessionStateRepository
) : JsInjection {

    /**
     * Only reads the current page URL back to the page.
     */
    override val script: String get() = "window.location.href"
    override val resultHandler: (String, InjectionRunner) -> Unit = { url, _ -> sessionStateRepository.setLoggedIn(url.normalizeJsResult().startsWith(loggedInUrl)) }

    /**
     * Runs on every Continuous pass on every URL; the page is logged in while its URL starts with
     * loggedInUrl.
     */
    override fun shouldBeCalled(url: String, type: RunType): Boolean =
        type == RunType.Continuous
}
