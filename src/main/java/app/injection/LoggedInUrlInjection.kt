package app.injection

import ai.meldavex.mobile.framework.js.injections.InjectionRunner
import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.login.session.SessionStateRepository

class LoggedInUrlInjection(
    loggedInUrl: String,
    sessionStateRepository: SessionStateRepository
) : JsInjection {

    /**
     * Only reads the current page URL back to the page.
     */
    override val script: String get() = "window.location.href"
    override val resultHandler: ((String, InjectionRunner) -> Unit)? = null

    /**
     * Runs on every Continuous pass on every URL; neither loggedInUrl nor the repository is used
     * here.
     */
    override fun shouldBeCalled(url: String, type: RunType): Boolean =
        type == RunType.Continuous
}
