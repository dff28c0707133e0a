package ai.meldavex.mobile.framework.exported.plugin.plugin;

public interface BackButtonDelegate {
    /**
     * Executed when a hardware back button is pressed.
     * @return true if the button press is consumed.
     */
    boolean onBackButton();
}
