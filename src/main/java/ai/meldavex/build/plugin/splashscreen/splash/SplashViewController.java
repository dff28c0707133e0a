/*
 * Abstract splash controller contract: subclasses configure the splash, show and hide it, and
 * expose an AndroidLifecycleListener and a SplashscreenListener for other code to register.
 */
package ai.meldavex.build.plugin.splashscreen.splash;

import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener;
import ai.meldavex.mobile.framework.exported.plugin.plugin.SplashscreenListener;

public abstract class SplashViewController {
    public abstract void configure();
    public abstract void showSplashScreen();
    public abstract void hideSplashScreen();
    public abstract AndroidLifecycleListener getExportedAndroidLifecycleListener();
    public abstract SplashscreenListener getExportedSplashScreenListener();
}
