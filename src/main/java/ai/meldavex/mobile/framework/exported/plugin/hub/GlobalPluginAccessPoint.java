/*
 * Gives plugins the app-wide config, network, storage, permission and native-overlay controllers,
 * together with the hosting activity. It also holds three slots: one for an Android lifecycle
 * listener, one for a user-agent delegate and one for a back-button delegate. The controllers and
 * the activity can only be read. Each slot has a getter and a setter, so a plugin registers its
 * implementation through the setter and other code reads it back through the matching getter.
 */
package ai.meldavex.mobile.framework.exported.plugin.hub;

import ai.meldavex.mobile.framework.exported.controllers.ConfigController;
import ai.meldavex.mobile.framework.exported.controllers.NetworkController;
import ai.meldavex.mobile.framework.exported.controllers.PermissionController;
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.BackButtonDelegate;
import ai.meldavex.mobile.framework.exported.plugin.plugin.UserAgentDelegate;

import androidx.appcompat.app.AppCompatActivity;

public interface GlobalPluginAccessPoint {
    ConfigController getConfigController();
    NetworkController getNetworkController();
    StorageController getStorageController();

    /**
     * Returns the hosting activity as an AppCompatActivity.
     */
    AppCompatActivity getActivity();
    PermissionController getPermissionController();
    NativeOverlaysController getNativeOverlaysController();

    AndroidLifecycleListener getAndroidLifecycleListener();
    void setAndroidLifecycleListener(AndroidLifecycleListener androidLifecycleListener);
    UserAgentDelegate getUserAgentDelegate();
    void setUserAgentDelegate(UserAgentDelegate userAgentDelegate);
    BackButtonDelegate getBackButtonDelegate();
    void setBackButtonDelegate(BackButtonDelegate backButtonDelegate);
}
