/*
 * Declares the operations a web-content section exposes to callers, without any implementation
 * here. They cover URL navigation and history, navbar and title display, and JavaScript
 * injections, interfaces and request interceptors held as lists. They also cover progress, overlay
 * and pull-to-refresh views, and zoom and user-agent settings. Callers customise behaviour by
 * registering listeners and delegates, including Kotlin function types that Java code implements
 * directly.
 */
package ai.meldavex.mobile.framework.section;

import ai.meldavex.mobile.framework.exported.delegates.CustomViewDelegate;
import ai.meldavex.mobile.framework.exported.delegates.SectionJsDialogsDelegate;
import ai.meldavex.mobile.framework.exported.delegates.SectionProgressVisibilityDelegate;
import ai.meldavex.mobile.framework.exported.delegates.SectionUrlDelegate;
import ai.meldavex.mobile.framework.exported.delegates.SwipeRefreshListener;
import ai.meldavex.mobile.framework.exported.listeners.OnNavbarButtonClickListener;
import ai.meldavex.mobile.framework.exported.views.navbars.titles.IPublicNavbarTitle;
import ai.meldavex.mobile.framework.interceptors.RequestInterceptor;
import ai.meldavex.mobile.framework.js.injections.JsInjection;
import ai.meldavex.mobile.framework.js.injections.JsInjectionSingleShot;
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;
import ai.meldavex.mobile.framework.section.elements.features.BarcodeDelegate;
import ai.meldavex.mobile.framework.section.listeners.OnSectionTitleClickListener;
import ai.meldavex.mobile.framework.section.listeners.WebSectionListener;

import android.view.View;
import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.Unit;

public interface WebSectionController {

    String getCurrentUrl();

    IPublicNavbarTitle getCurrentTitle();

    String getDefaultUrl();

    void setNewDefaultUrl(String url);

    /**
     * The flag lets the caller say whether returning to the default URL may trigger a reload.
     */
    void dropToDefault(boolean allowReload);

    void performSameSectionSelectOperation();

    void setNavbarVisibility(boolean isVisible);

    void setCustomViewDelegate(CustomViewDelegate customViewDelegate);

    void setJsDialogDelegate(SectionJsDialogsDelegate jsDialogDelegate);

    void addListener(WebSectionListener listener);

    void removeListener(WebSectionListener listener);

    /**
     * Injections added through addInjection are meant to be read back here, alongside the one-shot
     * scripts passed to runScript.
     */
    List<JsInjection> getInjections();

    void addInjection(JsInjection injection);

    void runScript(JsInjectionSingleShot injection);

    List<JsInterfaceInjection> getInterfaces();

    void addInterface(JsInterfaceInjection jsInterface);

    List<RequestInterceptor> getInterceptors();

    void addInterceptor(RequestInterceptor interceptor);

    void setSectionProgressDelegate(SectionProgressVisibilityDelegate delegate);

    /**
     * Function0<Unit> is a no-argument Kotlin callback, so a Java implementation must return
     * Unit.INSTANCE from invoke.
     */
    void setSameSectionSelectDelegate(Function0<Unit> delegate);

    void setSectionRefreshDelegate(Function0<Unit> refreshDelegate);

    void setUserUrlDelegate(SectionUrlDelegate delegate);

    /**
     * Thanks to the ? super bound, a callback declared for WebView or any of its supertypes is
     * accepted, and it returns Unit like the other Kotlin delegates.
     */
    void setNewWindowCreatedDelegate(Function1<? super WebView, Unit> delegate);

    void setNavbarButtonClickListener(OnNavbarButtonClickListener delegate);

    void clearHistory();

    void goBack();

    void refresh();

    boolean isAtTop();

    void setAllowPullToRefresh(boolean state);

    void scrollToTop(boolean animate);

    boolean getZoomEnabled();

    void setZoomEnabled(boolean allow);

    /**
     * Suffix and prefix are set by separate methods, so each side of the user-agent string can be
     * changed independently.
     */
    void setUserAgentSuffix(String userAgent);

    void setUserAgentPrefix(String userAgent);

    void setDefaultTitle();

    /**
     * Besides setting a single overlay view, views can also be added or removed individually
     * through addSectionOverlay and removeSectionOverlay.
     */
    void setSectionOverlay(View view);

    void setSwipeRefreshListener(SwipeRefreshListener swipeRefreshListener);

    void removeSectionOverlay(View view);

    void addSectionOverlay(View view);

    void hideProgress();

    void showProgress();

    void showOverlay();

    void hideOverlay();

    void stopLoading();

    void setTitleClickListener(OnSectionTitleClickListener titleClickListener);

    void setBarcodeDelegate(BarcodeDelegate delegate);

    void closeMenus();

    void loadUrl(String url);

    boolean canGoBack();
}
