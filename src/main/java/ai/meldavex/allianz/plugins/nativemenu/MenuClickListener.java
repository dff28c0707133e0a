/*
 * Click listener whose integer, fixed at construction, routes every click. A value of 0 sends
 * clicks to the native menu's static handler, and any other value sends them to the splash screen
 * controller's root handler.
 */
package ai.meldavex.allianz.plugins.nativemenu;

import ai.meldavex.build.plugin.splashscreen.splash.controllers.SplashScreenController;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;

    public MenuClickListener(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0 -> NativeMenu.noOpClickHandler(view);
            default -> SplashScreenController.onRootClick(view);
        }
    }
}
