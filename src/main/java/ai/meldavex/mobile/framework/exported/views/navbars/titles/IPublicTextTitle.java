package ai.meldavex.mobile.framework.exported.views.navbars.titles;

/**
 * Defines an interface for text-based navigation titles visible to plugins.
 * This extends the public navigation bar title to include text-specific settings.
 */
public interface IPublicTextTitle extends IPublicNavbarTitle {

    /**
     * Toggles whether the title text is shown in upper case.
     */
    void setUpperCase(boolean isUpperCase);

    boolean isUpperCase();
}
