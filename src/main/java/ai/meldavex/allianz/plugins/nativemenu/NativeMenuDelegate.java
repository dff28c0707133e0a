/*
 * Adapter that receives framework action requests and back-button presses and forwards each to a
 * static method on NativeMenu, passing the wrapped menu instance. The boolean from the back-button
 * method is returned unchanged, so the framework's handling depends entirely on that method.
 */
package ai.meldavex.allianz.plugins.nativemenu;

import ai.meldavex.mobile.framework.exported.plugin.plugin.ActionDelegate;
import ai.meldavex.mobile.framework.exported.plugin.plugin.BackButtonDelegate;

public final class NativeMenuDelegate implements ActionDelegate, BackButtonDelegate {
    public final NativeMenu menu;

    public NativeMenuDelegate(NativeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onActionRequest(String str) {
        // The raw action string is passed on without being parsed or checked here.
        NativeMenu.showMenuFromJson(this.menu, str);
    }

    @Override
    public final boolean onBackButton() {
        return NativeMenu.onBackPressedHandled(this.menu);
    }
}
