package ai.meldavex.mobile.framework.exported.plugin.plugin;

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;
import ai.meldavex.mobile.framework.js.injections.JsInjection;
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;

import java.util.List;

import y9.q_2;

/**
 * Content a plugin adds to every web view; each default returns the shared q_2.a_5 list, so an
 * implementer overrides only what it contributes.
 */
public interface SdkWebContentProvider {
    default List<RequestInterceptor> getInterceptors() {
        return q_2.a_5;
    }

    default List<JsInjection> getJsInjections() { return q_2.a_5; }

    default List<JsInterfaceInjection> getJsInterfaces() {
        return q_2.a_5;
    }

    /**
     * File names of stylesheets and scripts to inject, not their content.
     */
    default List<String> getCssFileNames() {
        return q_2.a_5;
    }

    default List<String> getJsFileNames() {
        return q_2.a_5;
    }
}
