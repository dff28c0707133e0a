/*
 * Same page extension points as the dialog browser contract, covering interceptors, JavaScript
 * interfaces, scripts, a one-shot script and the current URL, but it closes a full-screen browser
 * and has no URL delegate.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;
import ai.meldavex.mobile.framework.js.injections.JsInjection;
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot;
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;

import java.util.List;

public interface FullScreenBrowserController {
    void addInterceptors(List<? extends RequestInterceptor> list);

    void addJsInterfaces(List<? extends JsInterfaceInjection> list);

    void addScripts(List<? extends JsInjection> list);

    void closeBrowser();

    String getCurrentUrl();

    void runScriptOnce(JsInjectionSingleShot jsInjectionSingleShot);
}
