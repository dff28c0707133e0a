package ai.meldavex.mobile.framework.exported.plugin.plugin;

/**
 * Notified around the splash screen being shown and removed.
 */
public interface SplashscreenListener {

    /**
     * Called when the splash screen is about to appear.
     */
    void onSplashScreenToBeShown();
    /**
     * Called when the splash view is to be removed
     */
    void onSplashScreenToBeHidden();

}
