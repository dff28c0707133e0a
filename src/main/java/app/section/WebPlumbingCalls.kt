package app.section

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor
import ai.meldavex.mobile.framework.js.injections.JsInjection
import app.framework.core.InterceptorRegistry
import app.injection.InjectionSource

// The web plumbing's calls as the sections in this package make them (visible here without
// imports).

internal fun InjectionSource.getAll(): List<JsInjection> = all

internal fun InterceptorRegistry.register(interceptor: RequestInterceptor) = addInterceptor(interceptor)
