/*
 * Controls a splash screen through show, hide and destroy. Its listeners have callbacks for the
 * screen being shown or hidden.
 */
package app.framework.core;

public interface PermissionsChecker {
    void addListener(SplashscreenStateListener splashscreenStateListener);

    void destroy();

    void hide();

    void removeListener(SplashscreenStateListener splashscreenStateListener);

    void show();

    public interface SplashscreenStateListener {
        void onSplashScreenToBeHidden();

        void onSplashScreenToBeShown();
    }
}
