/*
 * Contract with two calls, one to show and one to hide a splash screen.
 */
package ai.meldavex.allianz.plugins.nativemenu;

public interface ISplashScreenWrapper {
    void show();
    void hide();
}
