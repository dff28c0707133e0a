package app.section

import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.injection.InjectionSource

// The web plumbing's calls as the sections in this package make them (visible here without
// imports).

internal fun InjectionSource.getAll(): List<JsInjection> = all
