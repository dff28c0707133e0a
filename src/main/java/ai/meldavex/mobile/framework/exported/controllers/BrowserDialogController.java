/*
 * Contract for a browser shown in a dialog, letting callers extend its page with request
 * interceptors, JavaScript interfaces and scripts, read its current URL, close it, and set a
 * delegate for section URLs.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate;
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;
import ai.meldavex.mobile.framework.js.injections.JsInjection;
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot;
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;

import java.util.List;

public interface BrowserDialogController {
    void addInterceptors(List<? extends RequestInterceptor> list);

    void addJsInterfaces(List<? extends JsInterfaceInjection> list);

    void addScripts(List<? extends JsInjection> list);

    void closeDialog();

    String getCurrentUrl();

    /**
     * Takes one single-shot injection rather than a list.
     */
    void runScriptOnce(JsInjectionSingleShot jsInjectionSingleShot);

    void setUserUrlDelegate(SectionUrlDelegate sectionUrlDelegate);
}
