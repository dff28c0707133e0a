package ai.meldavex.mobile.framework.exported.plugin.plugin;

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;
import ai.meldavex.mobile.framework.js.injections.JsInjection;
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;

import java.util.List;

import java.util.Collections;

/**
 * Content a plugin adds to every web view; each default returns an empty list, so an
 * implementer overrides only what it contributes.
 */
public interface SdkWebContentProvider {
    default List<RequestInterceptor> getInterceptors() {
        return Collections.emptyList();
    }

    default List<JsInjection> getJsInjections() { return Collections.emptyList(); }

    default List<JsInterfaceInjection> getJsInterfaces() {
        return Collections.emptyList();
    }

    /**
     * File names of stylesheets and scripts to inject, not their content.
     */
    default List<String> getCssFileNames() {
        return Collections.emptyList();
    }

    default List<String> getJsFileNames() {
        return Collections.emptyList();
    }
}
