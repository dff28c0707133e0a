/*
 * Hands a plugin the framework's controllers and lets it register its own listeners, delegates and
 * providers. Getters without setters return controllers for config, network, storage, actions,
 * native overlays, section navigation, user session, cart, login info and biometrics. They also
 * return the list of web section controllers and a separate login section controller. Every
 * pluggable hook comes as a getter and setter pair, so the plugin installs its implementation
 * through the setter and other code reads it back through the getter.
 */
package ai.meldavex.mobile.framework.exported.plugin.hub;

import ai.meldavex.mobile.framework.data.login.LoginEventListener;
import ai.meldavex.mobile.framework.exported.controllers.BiometricsController;
import ai.meldavex.mobile.framework.exported.controllers.CartController;
import ai.meldavex.mobile.framework.exported.controllers.ConfigController;
import ai.meldavex.mobile.framework.exported.controllers.LoginInfoController;
import ai.meldavex.mobile.framework.exported.controllers.NetworkController;
import ai.meldavex.mobile.framework.exported.controllers.SectionNavigationController;
import ai.meldavex.mobile.framework.exported.controllers.UserSessionController;
import ai.meldavex.mobile.framework.exported.delegates.FileDownloadDelegate;
import ai.meldavex.mobile.framework.exported.listeners.DialogListener;
import ai.meldavex.mobile.framework.exported.listeners.FullScreenBrowserListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.ActionDelegate;
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.BackButtonDelegate;
import ai.meldavex.mobile.framework.exported.plugin.plugin.NativePageProvider;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkWebContentProvider;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener;
import ai.meldavex.mobile.framework.section.WebSectionController;

import java.util.List;

public interface PluginAccessPoint {
    ConfigController getConfigController();
    NetworkController getNetworkController();
    /**
     * Returns a list of web section controllers; the login section controller of the same type has
     * its own getter further down.
     */
    List<WebSectionController> getSectionControllers();
    StorageController getStorageController();

    ActionController getActionController();
    /**
     * The dialog listener is the first hook with a setter. Controller getters that are mixed in
     * below, such as the native overlays controller or the cart controller, have no setter.
     */
    DialogListener getDialogListener();
    void setDialogListener(DialogListener listener);
    /**
     * The native page provider builds views for a section id and page id, and the web content
     * provider adds interceptors, scripts and stylesheet names to web content.
     */
    NativePageProvider getNativePageProvider();
    void setNativePageProvider(NativePageProvider provider);
    SdkWebContentProvider getSdkWebContentProvider();
    void setSdkWebContentProvider(SdkWebContentProvider provider);
    SplashscreenListener getSplashscreenListener();
    void setSplashscreenListener(SplashscreenListener splashscreenListener);
    NativeOverlaysController getNativeOverlaysController();
    SdkLifecycleListener getSdkLifecycleListener();
    void setSdkLifecycleListener(SdkLifecycleListener sdkLifecycleListener);
    AndroidLifecycleListener getAndroidLifecycleListener();
    void setAndroidLifecycleListener(AndroidLifecycleListener androidLifecycleListener);
    BackButtonDelegate getBackButtonDelegate();
    void setBackButtonDelegate(BackButtonDelegate backButtonDelegate);
    FullScreenBrowserListener getFullScreenListener();
    void setFullScreenListener(FullScreenBrowserListener fullScreenListener);
    SectionNavigationController getSectionNavigationController();
    UserSessionController getUserSessionController();
    /**
     * Login section controller, a WebSectionController like the list elements, exposed through its
     * own getter rather than the list.
     */
    WebSectionController getLoginSectionController();
    CartController getCartController();
    LoginEventListener getLoginEventListener();
    void setLoginEventListener(LoginEventListener loginEventListener);
    ActionDelegate getActionDelegate();
    void setActionDelegate(ActionDelegate pluginActionDelegate);
    /**
     * The file download delegate receives each download's details and returns a boolean override
     * decision.
     */
    FileDownloadDelegate getFileDownloadDelegate();
    void setFileDownloadDelegate(FileDownloadDelegate fileDownloadDelegate);
    LoginInfoController getLoginInfoController();
    BiometricsController getBiometricsController();
}
