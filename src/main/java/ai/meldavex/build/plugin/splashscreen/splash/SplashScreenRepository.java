/*
 * Splash state contract that receives SplashscreenListener events, reports showing and hide
 * status, sets whether hiding is allowed, and holds a user listener.
 */
package ai.meldavex.build.plugin.splashscreen.splash;

import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener;

public interface SplashScreenRepository extends SplashscreenListener{
    boolean shouldBeHidden();
    boolean canBeHidden();
    void setCanBeHidden(boolean state);
    boolean isShowing();
    void setUserListener(SplashscreenListener userListener);
}
