/*
 * Exposes the left and right button containers of the navigation bar.
 */
package ai.meldavex.mobile.framework.exported.controllers;

import android.view.ViewGroup;

public interface NavbarViewController {
    ViewGroup getNavBarLeftButtonsContainer();

    ViewGroup getNavBarRightButtonsContainer();
}
