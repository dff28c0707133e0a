package app.injection

import app.login.session.LoginInfoRepository
import strings.escapeForJsAlert

/** Fills the stored username, if any, into the page's login form (read when the script runs). */
internal fun LoginInfoRepository.prefillUsernameScript(): String =
    getLogin().takeIf { it.isNotEmpty() }
        ?.let { "window.FABuild.internal.fillUsernameInLoginForm('" + it.escapeForJsAlert() + "');\n" }
        .orEmpty()
