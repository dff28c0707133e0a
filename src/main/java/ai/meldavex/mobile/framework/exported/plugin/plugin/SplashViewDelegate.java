package ai.meldavex.mobile.framework.exported.plugin.plugin;

import android.view.ViewGroup;

/**
 * Lets a plugin draw its own views into the splash container while it is shown.
 */
public interface SplashViewDelegate {
    /**
     * Called when the splash view is to be shown.
     * @param container parent container of the splash view.
     */
    void onViewToBeShown(ViewGroup container);

    /**
     * Called when the splash view is to be removed
     * @param container the parent container of the splash view.
     */
    void onViewToBeHidden(ViewGroup container);

}
